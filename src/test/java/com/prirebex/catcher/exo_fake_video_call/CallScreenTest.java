/*
 * Robolectric tests of the incoming-call screens. ring stores a theme, sends the caller's details
 * to MyBroadcastReceiver and returns the activity intent it started; the tests check the screen
 * class and extras, then build that screen from the intent and drive ringtone, vibration,
 * answering, camera preview, clip playback and decline through shadows. Preferences for ringtone,
 * vibration, alarm flag and chosen clips are written before each ring.
 */
package com.prirebex.catcher.exo_fake_video_call;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirebex.catcher.exo_fake_video_call.activity.MainActivity;
import com.prirebex.catcher.exo_fake_video_call.activity.screen.*;
import com.prirebex.catcher.exo_fake_video_call.model.*;
import com.prirebex.catcher.exo_fake_video_call.receiver.MyBroadcastReceiver;

import java.io.File;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import testsupport.TestSupport;
import unnamed.AppConstants;
import unnamed.PrefHelper;

/** MyBroadcastReceiver starts the themed call screen; it rings, is accepted, declined, cut. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    /**
     * Indexed by theme minus one, so theme 1 is the first entry and theme 7 the last.
     */
    static final Class<?>[] SCREENS = {WhatsAppScreenActivity.class, MessengerScreenActivity.class,
            SkypeScreenActivity.class, HikeScreenActivity.class, DuoScreenActivity.class,
            SnapChatScreenActivity.class, FaceTimeScreenActivity.class};
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms duration with no preparation delay, so ring players
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Asset descriptors become data sources named "fd@" plus their start offset, which lets
        // the asset ringtone be matched by offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
        // Camera 0 is registered back-facing and camera 1 front-facing, since facing equals the
        // id.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The call as SetCallActivity schedules it, delivered under the given theme; returns the started screen's intent. */
    Intent ring(int theme, UserData u) {
        PrefHelper.putString(ctx, "theme", "" + theme);
        ctx.sendBroadcast(new Intent(ctx, MyBroadcastReceiver.class).putExtra("mId", "" + u.getId())
                .putExtra("mType", "" + u.getType()).putExtra("mName", u.getName())
                .putExtra("mContact", u.getContact()).putExtra("mImage", u.getImage()).putExtra("mVideo", u.getVideo()));
        // The broadcast is delivered on the main looper, which must be idled before the started
        // activity is recorded.
        idle();
        // getNextStartedActivity also removes the intent from the queue, so each ring returns only
        // its own screen's intent.
        return shadowOf((Application) ctx).getNextStartedActivity();
    }

    @Test
    public void receiverStartsThemedScreenWithCallersDetails() {
        UserData u = new UserData(4, 1, "Ann", "555", "/x/a.jpg", "/x/a.mp4", false);
        for (int theme = 1; theme <= 7; theme++) {
            Intent i = ring(theme, u);
            assertEquals(SCREENS[theme - 1].getName(), i.getComponent().getClassName());
            UserData c = (UserData) i.getSerializableExtra("currentCall");
            assertEquals("videoCall", i.getStringExtra("videoState"));
            // Id 4, type 1, name, contact, image and video joined give
            // "4"+"1"+"Ann"+"555"+"/x/a.jpg"+"/x/a.mp4".
            assertEquals("41Ann555/x/a.jpg/x/a.mp4", c.getId() + "" + c.getType() + c.getName() + c.getContact() + c.getImage() + c.getVideo());
        }
    }

    /** Theme t: 4 is a custom user; 2 and 5 have a preVideo clip, 3 an alarm clip, 7 an alarm call without "mainAlarm", 6 server clips. */
    @Test
    public void screensRingAcceptAndEnd() throws Exception {
        long ringOffset;
        try (AssetFileDescriptor fd = ctx.getAssets().openFd("ringtone/3.mp3")) {
            ringOffset = fd.getStartOffset();
        }
        // Nine video entries, one per bundled user; only entry 6 gets count 2, the case where
        // theme 6 may play server clip exo_6_1 or exo_6_2 instead of the bundled one.
        ArrayList<VideoData> counts = new ArrayList<>();
        for (int id = 1; id <= 9; id++) {
            counts.add(new VideoData());
            counts.get(id - 1).setCount(id == 6 ? 2 : 0);
        }
        PrefHelper.saveVideoList(ctx, counts);
        String cache = "file://" + ctx.getCacheDir().getPath();
        String image = new File("stubs/content/profile/exo_1_4.jpg").getAbsolutePath();
        for (int t = 1; t <= 7; t++) {
            String name = SCREENS[t - 1].getSimpleName();
            // duo covers themes 5 to 7, which answer by swipe and preview on a TextureView; odd
            // themes use the default ringtone with vibration, even ones asset 3 without.
            boolean duo = t >= 5, odd = t % 2 == 1;
            // Theme 4 calls as a custom user with id 12 and file paths; other themes use the
            // bundled user whose id equals the theme.
            UserData u = t == 4 ? new UserData(12, 1, "Ann", "555", image, "/x/a.mp4", false)
                    : new UserData(t, 0, "User" + t, "1", "exo_" + t, "exo_" + t, false);
            PrefHelper.putString(ctx, "ringtone", odd ? "0" : "3");
            PrefHelper.putBoolean(ctx, "vibrate", odd);
            PrefHelper.putInt(ctx, "mainAlarm", t == 7 ? 0 : 1);
            savePick("preVideo", t, t == 2 || t == 5 ? t + "/exo_" + t + "_2.mp4" : "Random Video");
            savePick("alarmVideo", t, t + "/exo_" + t + "_1.mp4");
            Intent call = ring(t, u);
            // Themes 3 and 7 become alarm calls by changing only videoState on the receiver's
            // intent.
            if (t == 3 || t == 7) call.putExtra("videoState", "alarmCall");
            ShadowVibrator.reset();
            Activity a = start(t, call);
            assertEquals(name, u.getName(), ((TextView) a.findViewById(R.id.txtName)).getText().toString());
            ImageView avatar = a.findViewById(R.id.imageView);
            assertTrue(name, duo || TestSupport.waitUntil(() -> avatar.getDrawable() != null));
            MediaPlayer player = player(a);
            assertTrue(name, player.isPlaying());
            // Odd themes expect the default ringtone URI, even ones the "fd@" source at the 3.mp3
            // offset.
            assertEquals(name, odd ? DataSource.toDataSource(ctx, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                    : DataSource.toDataSource("fd@" + ringOffset), shadowOf(player).getDataSource());
            Vibrator vibrator = ctx.getSystemService(Vibrator.class);
            assertEquals(name, odd, shadowOf(vibrator).getPattern() != null);

            // Accept (hold, or swipe up on Duo's): the chosen clip plays and the front camera previews.
            touch(a.findViewById(R.id.btnPick), duo ? -300 : 0);
            assertFalse(name, player.isPlaying());
            assertEquals(name, View.VISIBLE, a.findViewById(R.id.screen2).getVisibility());
            ShadowVideoView video = shadowOf((android.widget.VideoView) ((ViewGroup) a.findViewById(R.id.videoView)).getChildAt(0));
            String uri = video.getVideoURIString(), bundled = cache + "/asset_video_exo_" + t + ".mp4";
            // Theme 4 plays its file path, 2 and 5 their preVideo pick, 3 its alarm pick; 1 and 7
            // fall back to the cached bundled copy.
            if (t == 4) assertEquals(name, "file:///x/a.mp4", uri);
            else if (t == 6) assertTrue(uri, uri.equals(bundled) || uri.matches(AppConstants.FILE_BASE_URL + "6/exo_6_[12].mp4"));
            else assertEquals(name, t == 2 || t == 5 ? cache + "/Previd/exo_" + t + "_2.mp4"
                    : t == 3 ? cache + "/Previd/exo_3_1.mp4" : bundled, uri);
            // The video view does not prepare by itself here, so the prepared callback is fired by
            // hand and must start playback.
            video.getOnPreparedListener().onPrepared(new MediaPlayer());
            assertEquals(name, ShadowVideoView.START, video.getCurrentVideoState());
            if (duo) {
                TextureView preview = a.findViewById(R.id.textureView);
                preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 120, 160);
                idle();
                ViewGroup.LayoutParams lp = preview.getLayoutParams();
                // After the 120x160 surface opens the camera, the preview must be four wide to
                // three high, e.g. width 480 gives height 360.
                assertEquals(name, lp.width * 3 / 4, lp.height);
            } else {
                SurfaceView small = a.findViewById(R.id.surfaceViewShort);
                // Each holder callback gets the surface created and then a 100x140 change, the
                // order a new surface is reported.
                for (SurfaceHolder.Callback cb : shadowOf(small).getFakeSurfaceHolder().getCallbacks()) {
                    cb.surfaceCreated(small.getHolder());
                    cb.surfaceChanged(small.getHolder(), 0, 100, 140);
                }
                assertTrue(name, shadowOf(((WhatsAppScreenActivity) a).camera).isPreviewing());
            }
            assertEquals(name, 1, ShadowCamera.getLastOpenedCameraId());
            a.findViewById(R.id.btnCut).performClick();
            assertHome(name, a);

            // Decline: button, or swipe down on Duo's.
            a = start(t, call);
            player = player(a);
            if (duo) touch(a.findViewById(R.id.btnPick), 300); else a.findViewById(R.id.btnDecline).performClick();
            assertFalse(name, player.isPlaying());
            // Only odd themes vibrated, so only they are checked for cancellation.
            if (odd) assertTrue(name, shadowOf(vibrator).isCancelled());
            assertHome(name, a);
        }
    }

    /** Back before answering: the closed screen stops its ringtone and vibration. */
    @Test
    @SuppressWarnings("unchecked")
    public void closingARingingScreenStopsTheRing() {
        for (int t : new int[]{1, 5}) {
            ShadowVibrator.reset();
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) SCREENS[t - 1],
                    ring(t, new UserData(1, 0, "Kai", "1", "exo_1", "exo_1", false))).setup();
            MediaPlayer player = player(c.get());
            assertTrue(player.isPlaying());
            // Runs the lifecycle down to destroy without answering; the ringing must stop along
            // the way.
            c.pause().stop().destroy();
            assertFalse(player.isPlaying());
            assertTrue(shadowOf(ctx.getSystemService(Vibrator.class)).isCancelled());
        }
    }

    void savePick(String key, int id, String path) {
        PrefHelper.savePreVideoList(ctx, key, new ArrayList<>(Collections.singletonList(new PreVideoData(id, path))));
    }

    static MediaPlayer player(Activity a) {
        // The theme 5 screen keeps its ring in mediaPlayer; every other screen is cast to the
        // theme 1 class and read from ringPlayer.
        return a instanceof DuoScreenActivity ? ((DuoScreenActivity) a).mediaPlayer : ((WhatsAppScreenActivity) a).ringPlayer;
    }

    @SuppressWarnings("unchecked")
    static Activity start(int theme, Intent call) {
        // setup runs create, start, resume and makes the window visible, so views are laid out and
        // clickable.
        return Robolectric.buildActivity((Class<Activity>) SCREENS[theme - 1], call).setup().get();
    }

    static void assertHome(String name, Activity a) {
        // Ending a call must launch the main activity and finish the screen.
        assertEquals(name, MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(name, a.isFinishing());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses for a second (a long press), then lifts dy lower unless dy is 0. */
    static void touch(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // Advancing the looper clock one second passes the long-press timeout, so the hold fires
        // before any up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With dy 0 no up is sent, so the pointer stays down and only the hold counts.
        if (dy != 0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
        idle();
    }
}
