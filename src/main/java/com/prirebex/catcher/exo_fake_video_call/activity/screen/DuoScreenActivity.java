/*
 * Shows an incoming-call screen for the contact passed in the intent, rings and vibrates, and on
 * answer switches to a second layout that loops a video while a rounded front-camera preview runs
 * in a corner. onCreate reads the "videoState" extra and the serialized UserData, picks the video
 * through prepareVideoList and loadPreviewVideo, and starts ringing. While the first screen shows,
 * SurfaceCallback opens the front camera on the SurfaceView. Accepting stops ringing, takes the
 * proximity wake lock, swaps the layouts, hides that SurfaceView, and registers a layout listener
 * whose first call builds a CameraHelper on the texture view. Rejecting or cutting returns to
 * MainActivity, and onDestroy frees the player, vibrator, wake lock and cameras.
 */
package com.prirebex.catcher.exo_fake_video_call.activity.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.activity.MainActivity;
import com.prirebex.catcher.exo_fake_video_call.camera.RoundTextureView;
import com.prirebex.catcher.exo_fake_video_call.model.PreVideoData;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.util.ArrayList;
import java.util.Random;

import unnamed.AnswerTouchListener;
import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.CameraHelper;
import unnamed.CameraListener;
import unnamed.PrefHelper;
import unnamed.PreparedListener;
import unnamed.ScaleType;

public class DuoScreenActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener, CameraListener {

    /**
     * Relative video path, set by prepareVideoList, that resolveVideoUri appends to FILE_BASE_URL
     * when videoIndex is not 0.
     */
    public String videoName = "";
    public String videoUri = "";
    /**
     * Read once from the intent extras; "videoCall" selects the preVideo list in loadPreviewVideo,
     * any other value falls to the alarm branch.
     */
    public String videoState;

    /**
     * Number of downloadable clips for this contact, taken from the stored video data list; it
     * stays 0 when that list is empty.
     */
    public int videoCount = 0;
    public int videoIndex = 0;

    /**
     * Id of the front camera that openFrontCamera managed to open, used by setCameraOrientation in
     * surfaceChanged.
     */
    public int cameraId = 0;

    public ImageView pickButton;
    public RoundTextureView textureView;
    public SurfaceHolder surfaceHolder;
    /**
     * True only between a successful startPreview in surfaceChanged and the matching stopPreview.
     */
    public boolean previewing;
    public SurfaceView surfaceView;
    public VideoView videoView;
    public ArrayList<String> videoList;
    public Camera camera;

    public Animation shakeAnimation;
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;

    public TextView nameText;
    public RelativeLayout firstScreen, secondScreen;
    /**
     * Created here so playRingtone can set an asset data source on it; stopRinging sets it to
     * null.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Vibrator vibrator;

    public CameraHelper cameraHelper;
    public UserData userData;
    public Camera.Size previewSize;

    /**
     * SurfaceHolder.Callback 绑定一个 camera
     */
    public final class SurfaceCallback implements SurfaceHolder.Callback {

        /**
         * Any exception from opening leaves camera null, and surfaceChanged then starts no
         * preview.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, acquire the front camera.

            try {
                camera = openFrontCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (camera != null) {
                camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        /**
         * A running preview is stopped first, because the camera must be bound to the new holder
         * before it is started again.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Restart the preview on the changed surface.

            if (camera != null && previewing) {
                camera.stopPreview();
                previewing = false;
            }

            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();

                previewing = true;
                setCameraOrientation(DuoScreenActivity.this, cameraId, camera);
            } catch (Exception e) {
                // Preview errors are ignored
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Surface will be destroyed when we return, so stop the preview and
            // release the camera.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;

                previewing = false;
            }
        }
    }

    /**
     * Combines the display rotation with the sensor mount angle; a front camera also mirrors, so
     * its sum is subtracted from 360. Front sensor at 270 on an unrotated display gives (270 + 0)
     * % 360 = 270, then (360 - 270) % 360 = 90; a back sensor at 90 with the display at 90 gives
     * (90 - 90 + 360) % 360 = 0.
     */
    public static void setCameraOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int rotateDegrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotateDegrees = (info.orientation + degrees) % 360;
            rotateDegrees = (360 - rotateDegrees) % 360;
        } else {
            rotateDegrees = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(rotateDegrees);
    }

    /**
     * Index 0 is the entry bundled in assets; any other index is a file under FILE_BASE_URL, for
     * example "3/exo_3_2.mp4". Requires prepareVideoList to have set videoIndex and videoName.
     */
    public final void resolveVideoUri() {
        if (videoIndex == 0) {
            videoUri = "file:///android_asset/video/" + userData.getVideo() + ".mp4";
        } else {
            try {
                videoUri = AppConstants.FILE_BASE_URL + videoName;
            } catch (Exception e) {
                // Falls back to the same bundled asset used for index 0.
                videoUri = "file:///android_asset/video/" + userData.getVideo() + ".mp4";
                e.printStackTrace();
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK drops every activity in the task, so MainActivity starts as the
     * only one and this screen then finishes.
     */
    public final void returnToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivitySafely(this, intent);
        onActionDone();
        finish();
    }

    /**
     * Runs from onGlobalLayout, once the second screen is laid out. Camera id 1 is requested
     * directly, and the preview size comes from the texture view's layout params; callbacks come
     * back to this activity as CameraListener.
     */
    public void startPreview() {
        CameraHelper.Builder builder = new CameraHelper.Builder();
        builder.cameraListener(this);
        builder.specificCameraId(1);
        builder.previewOn(textureView);
        builder.previewViewSize(new Point(textureView.getLayoutParams().width, textureView.getLayoutParams().height));
        builder.rotation(getWindowManager().getDefaultDisplay().getRotation());

        cameraHelper = builder.build();
        cameraHelper.start();
    }

    /**
     * Scans camera ids in order and keeps the first front-facing one that opens. A
     * RuntimeException, for example when the camera is busy, is logged and the scan goes on; null
     * is returned when no front camera opens.
     */
    public Camera openFrontCamera() {
        Camera camera = null;
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                    cameraId = i;
                    // The first front camera that opens is kept; opening another would leave
                    // this one locked.
                    break;
                } catch (RuntimeException exception) {
                    exception.printStackTrace();
                }
            }
        }

        return camera;
    }

    /**
     * Contacts of type 0 use bundled or downloaded clips; any other type treats
     * userData.getVideo() as the URI itself. For a type-0 contact, a stored entry whose id matches
     * and whose path is not "Random Video" wins, otherwise resolveVideoUri picks the clip. Any
     * exception is logged and no preview image is set.
     */
    public final void loadPreviewVideo() {
        try {
            if (userData.getType() == 0) {
                if (videoState.equals("videoCall")) {
                    boolean found = false;
                    ArrayList<PreVideoData> preVideoList = PrefHelper.getPreVideoList(getApplicationContext(), "preVideo");
                    int foundIndex = 0;
                    if (preVideoList.size() != 0) {
                        int index = 0;
                        while (true) {
                            if (index >= preVideoList.size()) {
                                break;
                            }
                            if (preVideoList.get(index).getId() == userData.getId()) {
                                found = true;
                                foundIndex = index;
                                break;
                            }
                            index++;
                        }

                        // With no match foundIndex is still 0, but the found check short-circuits,
                        // so entry 0 is not read for another contact.
                        if (!found || preVideoList.get(foundIndex).getPath().equals("Random Video")) {
                            resolveVideoUri();
                        } else {
                            String fileName = preVideoList.get(foundIndex).getPath();
                            // Only the last path segment is kept, so a stored path "a/b/clip.mp4"
                            // becomes the cache folder path plus "clip.mp4".
                            videoUri = AppDataProvider.getCacheFolderPath(getApplicationContext(), "Previd") + fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        }
                    } else {
                        resolveVideoUri();
                    }
                } else if (PrefHelper.getInt(getApplicationContext(), "mainAlarm", 0) != 0) {
                    boolean found = false;
                    ArrayList<PreVideoData> alarmVideoList = PrefHelper.getPreVideoList(getApplicationContext(), "alarmVideo");
                    int foundIndex = 0;
                    if (alarmVideoList.size() != 0) {
                        int index = 0;
                        while (true) {
                            if (index >= alarmVideoList.size()) {
                                break;
                            }
                            if (alarmVideoList.get(index).getId() == userData.getId()) {
                                found = true;
                                foundIndex = index;
                                break;
                            }
                            index++;
                        }

                        if (!found || alarmVideoList.get(foundIndex).getPath().equals("Random Video")) {
                            resolveVideoUri();
                        } else {
                            String fileName = alarmVideoList.get(foundIndex).getPath();
                            videoUri = AppDataProvider.getCacheFolderPath(getApplicationContext(), "Previd") + fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        }

                    } else {
                        resolveVideoUri();
                    }
                } else {
                    resolveVideoUri();
                }
            } else {
                videoUri = userData.getVideo();
            }
            // The same URI that playVideo later plays is shown as the still image on the ringing
            // screen.
            videoView.setPreviewImage(Uri.parse(videoUri));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Frees a camera that SurfaceCallback still holds; after surfaceDestroyed the field is already
     * null and this does nothing.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Called on reject, on accept and again from onDestroy; after the first call the player is
     * null, so only the vibrator cancel repeats.
     */
    public final void stopRinging() {
        if (vibrator != null) {
            vibrator.cancel();
        }

        // The player is released as well, so each call frees its native player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The "ringtone" preference holds a list index as text. A nonzero index loads
     * "ringtone/<path>.mp3" from assets into the existing player and prepares it synchronously.
     * Zero swaps in a player for the system default ringtone, which MediaPlayer.create returns
     * already prepared.
     */
    public final void playRingtone() {
        try {
            // A value that is not a number throws here; the outer catch logs it, and the vibration
            // below still runs because it sits outside that try.
            int ringtone = Integer.parseInt(PrefHelper.getString(getApplicationContext(), "ringtone", "0"));
            if (ringtone != 0) {
                String ring_path = AppDataProvider.getRingList().get(ringtone).getPath();
                AssetFileDescriptor descriptor = getAssets().openFd("ringtone/" + ring_path + ".mp3");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource has taken the file descriptor.
                descriptor.close();
                mediaPlayer.prepare();
            } else {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // The player made where the field is declared is released before it is replaced.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                try {
                    // Scales playback volume by the stream level over the stream's maximum: a
                    // level of 5 out of 7 gives 5 / 7 ≈ 0.714 for both channels.
                    float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    Double volume = Double.valueOf(currentVolume);
                    Double maxVolume = (double) audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                    Double currentVolumeDouble = volume / maxVolume;

                    try {
                        mediaPlayer.setVolume((float) currentVolumeDouble.doubleValue(), (float) currentVolumeDouble.doubleValue());
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                mediaPlayer.start();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean vibrate = PrefHelper.getBoolean(getApplicationContext(), "vibrate", true);
        if (vibrate) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // With repeat index 0 the pattern loops until cancel: off 1000 ms, on 1000, off 1000,
            // on 1000, off 1000, then back to the first off, so each on is followed by 1000 ms
            // off, except the pause spanning the wrap, which is 2000 ms.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            vibrator.vibrate(pattern, 0);
        }
    }

    /**
     * Entry id - 1 of the stored data list holds the clip count, so contact id 3 reads entry 2.
     * Entry 0 of videoList is the bundled "exo_<id>" and the downloaded names follow. With id 3
     * and count 2 the list is ["exo_3", "3/exo_3_1.mp4", "3/exo_3_2.mp4"] and nextInt(3) picks
     * index 0, 1 or 2.
     */
    public final void prepareVideoList() {
        if (PrefHelper.getVideoDataList(getApplicationContext()).size() != 0) {
            videoCount = PrefHelper.getVideoDataList(getApplicationContext()).get(this.userData.getId() - 1).getCount();
        }

        videoList = new ArrayList<>();
        String name = "exo_" + userData.getId();
        videoList.add(name);

        if (videoCount != 0) {
            for (int index = 0; index < videoCount; index++) {

                String fileName = userData.getId() + "/exo_" + userData.getId() + "_" + (index + 1) + ".mp4";
                videoList.add(fileName);
            }

            int upperBound = videoList.size() - 1;
            // upperBound + 1 equals the list size, so every entry, the bundled one included, can
            // be drawn.
            videoIndex = new Random().nextInt(upperBound + 1);
            videoName = videoList.get(videoIndex);
        } else {
            // With no clips videoIndex stays 0, so resolveVideoUri uses userData.getVideo() rather
            // than this name.
            videoName = videoList.get(0);
        }
    }

    /**
     * Stops the answer button's shake, loads videoUri cropped to fill the view, and starts
     * playback from the prepared callback, since start needs a prepared source.
     */
    public final void playVideo() {
        shakeAnimation.cancel();

        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.setScaleType(ScaleType.CENTER_CROP);
        videoView.setRepeatMode(2);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout pass, so the listener removes itself first and
        // startPreview runs only once.
        textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        startPreview();
    }

    @Override
    public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
        // The preview size is read on the calling thread; the view change is posted to the UI
        // thread because layout params may only be changed there.
        previewSize = camera.getParameters().getPreviewSize();

        final int rotationDegree = displayOrientation;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
                // Keeps the preview's aspect at the view's width. A width of 300 with a 640x480
                // preview turned 90 degrees gives 300 * 640 / 480 = 400.
                if (rotationDegree % 180 == 0) {
                    layoutParams.height = layoutParams.width * previewSize.height / previewSize.width;
                } else {
                    layoutParams.height = layoutParams.width * previewSize.width / previewSize.height;
                }
                textureView.setLayoutParams(layoutParams);
                int radiusPercent = 30;
                // The radius is 30 percent of half the shorter side: for 300 by 400, 300 * 30 / 2
                // / 100 = 45.
                textureView.setRadius(Math.min(textureView.getWidth(), textureView.getHeight()) * radiusPercent / 2 / 100);
                textureView.applyRadius();
            }
        });
    }

    /**
     * Closing, frames and errors from the helper are not acted on; an error only leaves the
     * preview empty.
     */
    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onPreview(byte[] yuv, Camera camera) {

    }

    @Override
    public void onCameraError(Exception e) {

    }

    @SuppressLint({"InvalidWakeLockTag", "ClickableViewAccessibility"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_duo);
        initWindow();
        // prepareVideoList must run before loadPreviewVideo, because resolveVideoUri reads the
        // videoIndex and videoName it sets.
        videoState = getIntent().getExtras().getString("videoState");
        userData = (UserData) getIntent().getSerializableExtra("currentCall");

        if (userData.getType() == 0) {
            prepareVideoList();
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A proximity wake lock turns the screen off while something covers the sensor, as on a
        // real call. Without reference counting, one release undoes any number of acquires.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        wakeLock.setReferenceCounted(false);

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        pickButton = findViewById(R.id.btnPick);

        videoView = findViewById(R.id.videoView);

        surfaceView = findViewById(R.id.surfaceView);
        firstScreen = findViewById(R.id.screen1);
        secondScreen = findViewById(R.id.screen2);

        nameText = findViewById(R.id.txtName);
        nameText.setText(userData.getName());

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Keeps the camera surface below the window, so the ringing screen's views draw over it.
        surfaceView.setZOrderOnTop(false);

        textureView = findViewById(R.id.textureView);

        loadPreviewVideo();
        playRingtone();

        pickButton.startAnimation(shakeAnimation);
        pickButton.setOnTouchListener(new AnswerTouchListener(this) {
            @Override
            public void onReject() {
                stopRinging();
                returnToMain();
            }

            @Override
            public void onAccept() {
                stopRinging();

                wakeLock.acquire();

                firstScreen.setVisibility(View.GONE);
                secondScreen.setVisibility(View.VISIBLE);

                surfaceView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                // The helper preview is started only once the texture view on the second screen
                // has been laid out.
                textureView.getViewTreeObserver().addOnGlobalLayoutListener(DuoScreenActivity.this);
                playVideo();
            }
        });

        // Cutting the call goes straight back to main; the ringing and camera are cleaned up by
        // onDestroy when this activity finishes.
        findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMain();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the helper's camera, the ringing, the wake lock and any camera SurfaceCallback
        // still holds.
        super.onDestroy();
        if (cameraHelper != null) {
            cameraHelper.release();
        }

        // A screen closed while it still rings stops the ringtone and the vibration.
        stopRinging();
        wakeLock.release();
        releaseCamera();
    }

    @Override
    public void onPause() {
        // The helper exists only after the call is accepted, so before that, pause and resume
        // leave the camera alone.
        if (cameraHelper != null) {
            cameraHelper.stop();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraHelper != null) {
            cameraHelper.start();
        }
    }

    /**
     * A null intent is ignored; otherwise a fixed trace message is logged and the activity is
     * started.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
