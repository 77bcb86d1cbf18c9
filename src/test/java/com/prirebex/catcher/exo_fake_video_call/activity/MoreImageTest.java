/*
 * Robolectric tests of the image download screen opened from a profile. Tapping an image downloads
 * it into the EXO folder of the cache directory while a progress dialog shows, and the profile
 * lists the file when it resumes. Before each test the imgCount preference sets how many images
 * are offered and storage is reported as mounted. row() idles the main looper so pending adapter
 * changes are bound before a holder is read. The second test covers failure, repeat and cancel,
 * swapping the static AppState.profileImageUrl and restoring it in a finally block.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.*;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;
import java.net.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import testsupport.TestSupport;
import unnamed.AppState;
import unnamed.PrefHelper;

/** MoreImageActivity downloads the server's images for ProfileActivity. */
@RunWith(RobolectricTestRunner.class)
public class MoreImageTest {

    final Context ctx = RuntimeEnvironment.getApplication();
    final UserData user = new UserData(2, 0, "Baekhyun", "+82", "exo_2", "exo_2", false);

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Three images are offered. File names count down from the top row: with imgCount 3, row 0
        // is exo_2_6; with 4, row 0 is exo_2_7 and row 2 is exo_2_5.
        PrefHelper.putString(ctx, "imgCount", "3");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static MoreImageActivity.ImageAdapter.ImageViewHolder row(MoreImageActivity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MoreImageActivity.ImageAdapter.ImageViewHolder) a.recyclerView.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void downloadedImageIsListedInProfile() throws Exception {
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(ctx, ProfileActivity.class).putExtra("currentUser", user)).setup();
        // The last profile item's moreLayout opens the download screen, and that started intent is
        // reused to build MoreImageActivity.
        int listed = profile.get().items.size();
        RecyclerView list = profile.get().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(listed - 1).itemView.findViewById(R.id.moreLayout).performClick();
        Intent next = shadowOf(profile.get()).getNextStartedActivity();
        profile.pause().stop();
        MoreImageActivity a = Robolectric.buildActivity(MoreImageActivity.class, next).setup().get();
        assertEquals(3, a.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(a, 0).downloadIcon.getVisibility());
        row(a, 0).itemLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog closes when the download ends. Then the file exists, the progress bar is at
        // 100 and only the downloaded row loses its icon.
        assertTrue(TestSupport.waitUntil(() -> !dialog.isShowing()));
        File file = new File(ctx.getCacheDir(), "EXO/exo_2_6");
        assertTrue(file.exists());
        assertEquals(100, a.progressBar.getProgress());
        assertEquals(View.GONE, row(a, 0).downloadIcon.getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).downloadIcon.getVisibility());
        a.finish();
        // Resuming the profile picks up the new file: it now has one more item, holding the file's
        // absolute path.
        profile.restart().start().resume();
        assertEquals(listed + 1, profile.get().items.size());
        assertTrue(profile.get().items.contains(file.getAbsolutePath()));
    }

    /** No storage, a missing image, a second tap on a downloaded one, and Cancel while the server is silent. */
    @Test
    public void errorRepeatAndCancel() throws Exception {
        PrefHelper.putString(ctx, "imgCount", "4");
        MoreImageActivity a = Robolectric.buildActivity(MoreImageActivity.class,
                new Intent(ctx, MoreImageActivity.class).putExtra("currentUser", user)).setup().get();
        // With storage removed, the tap stops at a toast before any dialog appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        row(a, 0).itemLayout.performClick();
        assertEquals("SD Card not found", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Row 0 is exo_2_7, which the server is expected to lack: the error toast shows and no
        // file is kept.
        row(a, 0).itemLayout.performClick();
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(ctx.getString(R.string.some_error_occurred) + " ", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ctx.getCacheDir(), "EXO/exo_2_7").exists());
        row(a, 1).itemLayout.performClick();
        assertTrue(TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        Dialog done = ShadowDialog.getLatestDialog();
        // A tap on an already downloaded row opens no new dialog, only the toast.
        row(a, 1).itemLayout.performClick();
        assertSame(done, ShadowDialog.getLatestDialog());
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        String base = AppState.profileImageUrl;
        // Port 0 binds a free loopback port, and the socket never accepts. The request gets no
        // answer, so the download stays open until Cancel.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            AppState.profileImageUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            row(a, 2).itemLayout.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Cancel resets downloadId to 0, closes the dialog, sets the progress text to 0% and
            // leaves no partial file, so the row keeps its icon.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(TestSupport.waitUntil(() -> a.downloadId == 0));
            assertFalse(dialog.isShowing());
            assertEquals("0%", a.progressText.getText().toString());
            assertFalse(new File(ctx.getCacheDir(), "EXO/exo_2_5").exists());
            assertEquals(View.VISIBLE, row(a, 2).downloadIcon.getVisibility());
        } finally {
            AppState.profileImageUrl = base;
        }
    }
}
