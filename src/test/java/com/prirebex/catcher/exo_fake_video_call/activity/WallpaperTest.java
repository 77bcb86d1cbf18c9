/*
 * Checks WallpaperActivity and PreviewActivity against three categories saved in setUp. The side
 * list shows Sky first and Zoo last, not in saved order; picking one in the drawer closes it and
 * fills the grid with that category's count of images, and a floating button appears after
 * scrolling back up and returns the grid to the top. A tapped grid cell opens PreviewActivity at
 * its index with the whole path list, a swipe moves one page and save writes the shown image under
 * Pictures/Wallpaper. open idles after setup, frames alternates 20 ms of looper time with drawing
 * the window so animations advance, and cell idles before reading a view holder.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.SubData;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import testsupport.TestSupport;
import unnamed.PrefHelper;

/** WallpaperActivity's categories and grid, PreviewActivity's swipe and save. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // As SplashActivity stores the config's categories; "Zoo" has more images than the screen shows.
        PrefHelper.saveWallpaperList(ctx, new Gson().fromJson("[{id:'3',title:'Zoo',image:'zoo.jpg',count:'40'},"
                + "{id:'2',title:'Sunset',image:'sunset.jpg',count:'3'},{id:'1',title:'Sky',image:'sky.jpg',count:'3'}]",
                new TypeToken<ArrayList<SubData>>() {}.getType()));
    }

    static WallpaperActivity open() {
        WallpaperActivity a = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // Runs work posted during startup before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Runs 1.2 s of frames: the drawer slides only while it is drawn. */
    static void frames(Activity a) {
        // A 10x10 canvas is enough; only the draw calls matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static View cell(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // Null if position i has not been laid out, so the call then fails.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void categoriesHintGridAndScrollToTop() {
        WallpaperActivity a = open();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.overlay).performClick();
        assertFalse(hint.isShowing());
        RecyclerView cats = a.findViewById(R.id.catListView), grid = a.findViewById(R.id.recyclerView);
        assertEquals("Sky", ((TextView) cell(cats, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Zoo", ((TextView) cell(cats, 2).findViewById(R.id.txtTitle)).getText().toString());
        // Before any pick the grid holds three images.
        assertEquals(3, grid.getAdapter().getItemCount());
        // layBack opens the drawer; frames let the slide finish before the check.
        a.findViewById(R.id.layBack).performClick();
        frames(a);
        assertTrue(a.getSlidingMenu().isDrawerOpen(GravityCompat.START));
        // Picking Sunset closes the drawer and titles the screen with it.
        cell(cats, 1).findViewById(R.id.mainLayout).performClick();
        frames(a);
        assertFalse(a.getSlidingMenu().isDrawerOpen(GravityCompat.START));
        assertEquals("Sunset", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());
        ArrayList<String> shown = ((WallpaperActivity.WallpaperAdapter) grid.getAdapter()).paths;
        // Each path is folder/name, sunset_1 to sunset_3 for a count of 3.
        assertTrue(shown.containsAll(Arrays.asList("sunset/sunset_1.jpg", "sunset/sunset_2.jpg", "sunset/sunset_3.jpg")));

        cell(cats, 2).findViewById(R.id.mainLayout).performClick();
        frames(a);
        // Zoo's count of 40 gives 40 cells, enough to scroll.
        assertEquals(40, grid.getAdapter().getItemCount());
        View fab = a.findViewById(R.id.floatingActionButton);
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        grid.scrollBy(0, 2000);
        // Scrolling far down and then a little back up shows the button.
        grid.scrollBy(0, -100);
        frames(a);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The tap scrolls to the top and hides the button again.
        fab.performClick();
        frames(a);
        assertNotEquals(View.VISIBLE, fab.getVisibility());
        assertFalse(grid.canScrollVertically(-1));
        ShadowDialog.reset();
        // A second open shows no hint, so it appears only once.
        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void previewSwipesAndSavesShownWallpaper() throws Exception {
        WallpaperActivity a = open();
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // Cell 1 opens the preview on page 1 with every grid path passed along.
        cell(grid, 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ArrayList<String> paths = next.getStringArrayListExtra("allDataArrayList");
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        ViewPager2 pager = p.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // A drag of -200 px moves one page forward, to page 2.
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        frames(p);
        assertEquals(2, pager.getCurrentItem());
        p.findViewById(R.id.btnSave).performClick();
        // The file name is the path after its first slash, saved under Pictures/Wallpaper.
        String name = paths.get(2).substring(paths.get(2).indexOf('/') + 1);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpaper/" + name);
        assertTrue(TestSupport.waitUntil(saved::exists));
        assertEquals(ctx.getString(R.string.preview_saved), ShadowToast.getTextOfLatestToast());
    }
}
