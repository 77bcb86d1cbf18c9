/*
 * Robolectric tests of the main screen: the user list filled from the bundled users and the user
 * database, deletion of added users, the drawer items, back handling and the vibration setting.
 * Helpers lay out lists so rows exist. They also open the drawer and click an item by its id. A
 * third reads the next started intent either as a class name or as action and data.
 * AppConstants.currentUser is static and is read when the screen returns, so it is cleared before
 * each test.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.time.Duration;

import me.talrezo.alarmio.activities.SetAlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;
import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.PrefHelper;
import unnamed.UserDatabase;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void forgetAddedUser() {
        AppConstants.currentUser = null; // another test class may have left one
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Measures and lays out the list at 1000 by 20000 pixels so the wanted row has a view holder.
     */
    private static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Pops the next started intent and unwraps a chooser to its inner intent. It returns the
     * component class for an explicit intent, or "action data" for an implicit one; share, having
     * no data, reads "android.intent.action.SEND null".
     */
    private static String started(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) return null;
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    /**
     * Opens the drawer without animation so its list is laid out, then clicks the row at the
     * item's position. It idles the main looper so work posted by the click has run before the
     * caller asserts.
     */
    private static void drawerItem(MainActivity a, long id) {
        a.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        row(a.drawer.getRecyclerView(), a.drawer.getPosition(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledUsersStoredOnceAndListed() {
        // Launching twice checks that the bundled users are stored only once: the database and the
        // list both hold 9.
        main();
        MainActivity a = main();
        assertEquals(9, new UserDatabase(ctx).getAllUsers().size());
        assertEquals(9, a.recyclerView.getAdapter().getItemCount());
        View first = row(a.recyclerView, 0);
        assertEquals(AppDataProvider.getUserList().get(0).getName(), ((TextView) first.findViewById(R.id.txtName)).getText().toString());
        // Bundled users have no delete icon. Tapping row 2 opens SetCallActivity with user id 3.
        assertEquals(View.GONE, first.findViewById(R.id.imgDelete).getVisibility());
        row(a.recyclerView, 2).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(SetCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(3, ((UserData) call.getSerializableExtra("currentUser")).getId());
    }

    @Test
    public void addedUserAppearsOnReturn() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.btnAddUser).performClick();
        assertEquals(AddUserActivity.class.getName(), started(c.get()));
        // The user is set while the screen is stopped. Resuming twice must list Ann only once,
        // giving 10 rows with Ann last.
        c.pause().stop();
        AppConstants.currentUser = new UserData(10, 1, "Ann", "123", "/x.jpg", "/x.mp4", false);
        c.restart().resume();
        c.pause().resume();
        assertEquals(10, c.get().recyclerView.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) row(c.get().recyclerView, 9).findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void customUserDeletedAfterConfirm() {
        // The first launch stores the bundled users, so the inserted Ann comes tenth and is the
        // one row with a visible delete icon.
        main();
        new UserDatabase(ctx).insertUser(new UserData(0, 1, "Ann", "123", "/x.jpg", "/x.mp4", false));
        MainActivity a = main();
        View delete = row(a.recyclerView, 9).findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Cancelling the confirmation keeps the user; confirming removes it from both the list and
        // the database.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            delete.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(9, a.recyclerView.getAdapter().getItemCount());
        assertEquals(9, new UserDatabase(ctx).getAllUsers().size());
    }

    @Test
    public void drawerOpensScreensAndIntents() {
        MainActivity a = main();
        // Drawer ids paired with what they start. Id 3 shares through a chooser, and id 2 opens
        // the market page for this package.
        Object[][] items = {{5L, ThemeActivity.class.getName()}, {4L, RingtoneActivity.class.getName()},
                {7L, WallpaperActivity.class.getName()}, {8L, ChatListActivity.class.getName()},
                {10L, SetAlarmActivity.class.getName()}, {3L, Intent.ACTION_SEND + " null"},
                {2L, Intent.ACTION_VIEW + " market://details?id=" + ctx.getPackageName()}};
        for (Object[] item : items) {
            drawerItem(a, (Long) item[0]);
            assertEquals(item[1], started(a));
        }
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        MainActivity a = main();
        a.drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        assertTrue(a.drawer.isDrawerOpen());
        a.onBackPressed();
        // Back starts the drawer's closing animation. Forty 50 ms steps, each followed by
        // computeScroll, carry the slide to its end because no frames are drawn here. Only the
        // next back then finishes the activity.
        for (int i = 0; i < 40; i++) { // animation frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.drawer.getDrawerLayout().computeScroll();
        }
        assertFalse(a.drawer.isDrawerOpen());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void vibrationDialogStoresChoice() {
        MainActivity a = main();
        // The default passed to getBoolean is the opposite of the expected value, so the check
        // fails if nothing was stored. On the first pass imgOn is visible and Off stores false; on
        // the second, imgOn is hidden and On stores true.
        for (boolean on : new boolean[]{false, true}) {
            drawerItem(a, 6);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(on ? View.GONE : View.VISIBLE, d.findViewById(R.id.imgOn).getVisibility());
            d.findViewById(on ? R.id.vOn : R.id.vOff).performClick();
            assertFalse(d.isShowing());
            assertEquals(on, PrefHelper.getBoolean(ctx, "vibrate", !on));
        }
    }

    @Test
    public void configLinksOnPlayButtonsAndMoreApps() throws Exception {
        // The splash screen runs until it finishes. After that, drawer item 1 opens the apps link
        // and each listed screen's btnPlay opens the games link.
        TestSupport.startServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestSupport.waitUntil(splash::isFinishing));
        MainActivity a = main();
        drawerItem(a, 1);
        assertEquals(Intent.ACTION_VIEW + " https://example.com/apps", started(a));
        UserData user = new UserDatabase(ctx).getAllUsers().get(0);
        Class<?>[] screens = {MainActivity.class, ThemeActivity.class, RingtoneActivity.class, WallpaperActivity.class,
                ChatListActivity.class, SettingActivity.class, SetAlarmActivity.class, AddUserActivity.class,
                SetCallActivity.class, ProfileActivity.class, MoreImageActivity.class, PreVideoActivity.class, CropImageActivity.class};
        for (Class<?> screen : screens) {
            // Each screen gets the extras it may read: a user, a video state and an image URI. The
            // simple class name is the assertion message, so a failure names the screen.
            Intent i = new Intent(ctx, screen).putExtra("currentUser", user).putExtra("videoState", "videoCall")
                    .putExtra("imageUri", "file:///none.jpg");
            android.app.Activity s = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), i).setup().get();
            s.findViewById(R.id.btnPlay).performClick();
            Intent view = shadowOf(s).getNextStartedActivity();
            assertEquals(screen.getSimpleName(), "https://example.com/games", view.getDataString());
        }
    }
}
