/*
 * Runs SplashActivity against the server's config.json and checks what it stores and where it goes
 * next. A good config fills PrefHelper with ad, link, video, wallpaper and count settings and then
 * opens StartActivity; a higher offered version shows an update dialog first; a failed or
 * malformed load shows a retry text that reloads on tap. Each test starts the server first, and
 * afterwards serve("/config.json", 0, null) makes it answer normally again, which the retry test
 * also relies on to reach a good load.
 */
package com.prirebex.catcher.exo_fake_video_call.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prirebex.catcher.exo_fake_video_call.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;
import unnamed.PrefHelper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stubConfig() throws Exception {
        // Undoes any response a test set, so the next test loads the normal config.
        TestSupport.serve("/config.json", 0, null);
    }

    /**
     * Explicit intents give their class name, others their data string such as the store link;
     * null means nothing started, as after declining an update.
     */
    private static String next(SplashActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    @Test
    public void configIsStoredAndStartOpens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The load finishes asynchronously, so poll until the splash finishes instead of idling
        // once.
        assertTrue(TestSupport.waitUntil(splash::isFinishing));
        assertEquals(StartActivity.class.getName(), next(splash));
        assertTrue(PrefHelper.isAdDataReady(ctx));
        assertEquals(3, PrefHelper.getInt(ctx, "AdGap", 0));
        assertEquals("https://example.com/games", PrefHelper.getString(ctx, "playGames", ""));
        assertEquals(9, PrefHelper.getVideoDataList(ctx).size());
        assertEquals(2, PrefHelper.getVideoDataList(ctx).get(8).getCount());
        assertEquals("Sunset", PrefHelper.getWallpaperList(ctx).get(1).getTitle());
        assertEquals("3", PrefHelper.getString(ctx, "imgCount", ""));
        assertEquals("5", PrefHelper.getString(ctx, "proCount", ""));
        assertEquals("2", PrefHelper.getString(ctx, "chatCount", ""));
        // An empty string, not the null default, shows appNext was written even though its value
        // is empty.
        assertEquals("", PrefHelper.getString(ctx, "appNext", null));
    }

    /**
     * Serves the config with its version changed, waits for the update dialog, checks its message,
     * presses the given button and waits for the splash to finish.
     */
    private SplashActivity updateDialog(String version, int button) throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("stubs/content/config.json")), "UTF-8");
        // replaceFirst must match the file's exact spacing; if it misses, the config goes out
        // unchanged, no dialog appears and the wait fails.
        TestSupport.serve("/config.json", 200, config.replaceFirst("\"version\": \"1.0\"", "\"version\": \"" + version + "\""));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version is available.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        assertTrue(TestSupport.waitUntil(splash::isFinishing));
        return splash;
    }

    @Test
    public void newerVersionAsksForUpdate() throws Exception {
        // The positive button starts the store page, reported by its data string; the negative one
        // starts nothing.
        assertEquals("market://details?id=com.prirebex.catcher.exo_fake_video_call", next(updateDialog("1.1", DialogInterface.BUTTON_POSITIVE)));
        // Clears the captured dialog so the next wait sees the new dialog, not the old one.
        ShadowDialog.reset();
        assertNull(next(updateDialog("1.1", DialogInterface.BUTTON_NEGATIVE)));
        // Installed 1.10 and offered 2.0: the parts are compared, not 110 with 20.
        ShadowDialog.reset();
        // Part by part 1 < 2, so 2.0 is newer and the dialog must show; joined digits would give
        // 110 > 20 and no dialog.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.10";
        assertNull(next(updateDialog("2.0", DialogInterface.BUTTON_NEGATIVE)));
    }

    @Test
    public void failedOrBrokenLoadOffersRetry() throws Exception {
        // A 404 fails the load, which shows the retry text with the error message.
        TestSupport.serve("/config.json", 404, "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View retry = splash.findViewById(R.id.txtTry);
        assertTrue(TestSupport.waitUntil(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals("Something went wrong, Please try again.", ((TextView) splash.findViewById(R.id.txtView)).getText().toString());
        // Truncated JSON: the fetch succeeds but parsing fails, which must bring the retry back
        // too.
        TestSupport.serve("/config.json", 200, "{\"data\": {\"status\": tr");
        retry.performClick();
        // Retry hides at once, before the reload answers.
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(TestSupport.waitUntil(() -> retry.getVisibility() == View.VISIBLE));
        TestSupport.serve("/config.json", 0, null);
        // With the normal config back, a retry goes on to StartActivity as a first load would.
        retry.performClick();
        assertTrue(TestSupport.waitUntil(splash::isFinishing));
        assertEquals(StartActivity.class.getName(), next(splash));
    }

    @Test
    public void startButtonOpensMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
