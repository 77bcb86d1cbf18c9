/*
 * Drives PreVideoActivity under Robolectric to check how a user's pre-call clip is chosen. The
 * list offers a Random Video row first. Tapping a clip not yet on disk downloads it into the cache
 * Previd folder and records a path under the screen's preferences key, and a clip already on disk
 * is chosen again without a new download. setUp saves the video counts that size each user's list.
 * open builds a resumed screen for a user and call kind, row idles the main looper before reading
 * a view holder, and pick reads back the stored choice. Other tests cover closing the screen
 * mid-download and a clip whose download ends in the error toast.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.view.View;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.*;

import java.io.File;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import testsupport.TestSupport;
import unnamed.PrefHelper;

/** PreVideoActivity picks Random Video or a server clip per user, downloaded once. */
@RunWith(RobolectricTestRunner.class)
public class PreVideoTest {

    /**
     * The same application context the activity writes preferences and cache files with, so pick
     * and the File checks see what the screen stored.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Rows that are tapped download their clip, so the server must be up before any activity
        // is built.
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nine entries with count 2, except the fourth with 3; user 3 then sees 3 rows (Random
        // Video plus 2 clips) and user 4 sees 4, so a user's row count is the count at index id -
        // 1 plus one.
        ArrayList<VideoData> counts = new ArrayList<>();
        for (int id = 1; id <= 9; id++) {
            counts.add(new VideoData());
            counts.get(id - 1).setCount(id == 4 ? 3 : 2);
        }
        // Saved before any screen opens, since each user's row count is taken from this list.
        PrefHelper.saveVideoList(ctx, counts);
    }

    /**
     * Runs create, start and resume for a user whose image and video names are exo_<id>;
     * videoState picks the key: videoCall stores under preVideo and alarmCall under alarmVideo, as
     * the tests show.
     */
    static PreVideoActivity open(int id, String state) {
        UserData u = new UserData(id, 0, "U", "1", "exo_" + id, "exo_" + id, false);
        return Robolectric.buildActivity(PreVideoActivity.class, new Intent().putExtra("currentUser", u)
                .putExtra("videoState", state)).setup().get();
    }

    /**
     * Idling applies pending layout and adapter updates; without it
     * findViewHolderForAdapterPosition can return null or a stale holder.
     */
    static PreVideoActivity.PreVideoAdapter.VideoViewHolder row(PreVideoActivity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreVideoActivity.PreVideoAdapter.VideoViewHolder) a.recyclerView.findViewHolderForAdapterPosition(i);
    }

    /**
     * Null means no entry has this id under the key, which is how a user with no choice yet is
     * detected.
     */
    String pick(String key, int id) {
        for (PreVideoData d : PrefHelper.getPreVideoList(ctx, key)) if (d.getId() == id) return d.getPath();
        return null;
    }

    @Test
    public void clipIsDownloadedOnceAndChosen() throws Exception {
        PreVideoActivity a = open(3, "videoCall");
        // Count 2 for user 3 gives Random Video plus two clip rows; Random Video starts selected
        // and an undownloaded clip shows the download icon.
        assertEquals(3, a.recyclerView.getAdapter().getItemCount());
        assertEquals("Random Video", pick("preVideo", 3));
        assertEquals(View.VISIBLE, row(a, 0).selectedLayout.getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).downloadImage.getVisibility());
        // The tap starts a download behind a dialog; the dialog closing is the sign the download
        // is done.
        row(a, 1).mainLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.waitUntil(() -> !dialog.isShowing()));
        // The file is stored by name in cache Previd, while the recorded path is prefixed with the
        // user id: 3/exo_3_2.mp4.
        assertTrue(new File(ctx.getCacheDir(), "Previd/exo_3_2.mp4").exists());
        assertEquals("3/exo_3_2.mp4", pick("preVideo", 3));
        assertEquals(View.GONE, row(a, 1).downloadImage.getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).selectedLayout.getVisibility());
        assertEquals(View.GONE, row(a, 0).selectedLayout.getVisibility());
        // Choosing Random Video again needs no download and replaces the stored clip path.
        row(a, 0).moreLayout.performClick();
        assertEquals("Random Video", pick("preVideo", 3));
        row(a, 1).mainLayout.performClick();
        // The clip is on disk now, so no new dialog opens and the clip is selected directly.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("3/exo_3_2.mp4", pick("preVideo", 3));
        // A new screen reads the stored choice and the file back, so the selection survives and
        // the download icon stays hidden.
        a = open(3, "videoCall");
        assertEquals(View.VISIBLE, row(a, 1).selectedLayout.getVisibility());
        assertEquals(View.GONE, row(a, 1).downloadImage.getVisibility());
    }

    /** Leaving the screen while a clip downloads cancels it: the closed screen chooses nothing. */
    @Test
    public void closingTheScreenCancelsItsDownload() throws Exception {
        ActivityController<PreVideoActivity> c = Robolectric.buildActivity(PreVideoActivity.class, new Intent()
                .putExtra("currentUser", new UserData(3, 0, "U", "1", "exo_3", "exo_3", false))
                .putExtra("videoState", "videoCall")).setup();
        row(c.get(), 1).mainLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        File clip = new File(ctx.getCacheDir(), "Previd/exo_3_2.mp4");
        // 200 polls of 50 ms give up to 10 s for the file to appear, so the screen is closed after
        // the file is written.
        for (int i = 0; i < 200 && !clip.exists(); i++) Thread.sleep(50); // fetched, not yet reported
        // Going down to destroy must dismiss the dialog.
        c.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        // Runs anything still posted to the main looper; the choice still reads Random Video, so a
        // late result chose nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Random Video", pick("preVideo", 3));
    }

    /** Alarm choices go under "alarmVideo", each user keeps an own entry, a missing clip shows the error. */
    @Test
    public void alarmChoiceAndMissingClip() throws Exception {
        // Opening user 3 first creates its preVideo entry, which must stay as it is after user 4's
        // alarm choice.
        open(3, "videoCall");
        PreVideoActivity a = open(4, "alarmCall");
        // User 4 has count 3, so four rows.
        assertEquals(4, a.recyclerView.getAdapter().getItemCount());
        row(a, 2).mainLayout.performClick();
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("4/exo_4_2.mp4", pick("alarmVideo", 4));
        // An alarm choice writes only under alarmVideo.
        assertNull(pick("preVideo", 4));
        assertEquals("Random Video", pick("preVideo", 3));
        row(a, 1).mainLayout.performClick();
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The failed download shows the error text followed by a space, keeps the earlier alarm
        // choice and leaves no file in Previd.
        assertEquals(ctx.getString(R.string.some_error_occurred) + " ", ShadowToast.getTextOfLatestToast());
        assertEquals("4/exo_4_2.mp4", pick("alarmVideo", 4));
        assertFalse(new File(ctx.getCacheDir(), "Previd/exo_4_3.mp4").exists());
    }
}
