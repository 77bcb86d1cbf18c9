/*
 * Shows an incoming video-call screen for the UserData passed in the intent, and rings and
 * vibrates until the user holds the pick button or declines. onCreate reads the extras, picks a
 * bundled clip for type 0 entries, loads the avatar, attaches both surface views to a front-camera
 * preview, resolves videoUri through loadPreviewImage and starts the ringtone. Holding the pick
 * button stops the alerts, swaps screen1 for screen2 and plays videoUri in the video view. Decline
 * and cut both reopen MainActivity in a cleared task. The camera, ring player, vibrator and wake
 * lock are fields shared across these callbacks, and onDestroy releases them.
 */
package com.prirebex.catcher.exo_fake_video_call.activity.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.safedk.android.utils.Logger;
import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.activity.MainActivity;
import com.prirebex.catcher.exo_fake_video_call.model.PreVideoData;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AppConstants;
import unnamed.AppDataProvider;
import unnamed.BaseActivity;
import unnamed.HoldTouchListener;
import unnamed.PrefHelper;
import unnamed.PreparedListener;
import unnamed.ScaleType;

public class WhatsAppScreenActivity extends BaseActivity {

    /**
     * Candidates built by pickRandomVideo: index 0 is the bundled asset name, and later entries
     * are paths relative to AppConstants.FILE_BASE_URL.
     */
    public ArrayList<String> videoPaths;
    public Animation shakeAnimation;
    public Camera camera;
    public MediaPlayer ringPlayer;
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    public RelativeLayout screen1Layout;
    public RelativeLayout screen2Layout;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public SurfaceView shortSurfaceView;
    public SurfaceHolder shortSurfaceHolder;
    /**
     * The entry of videoPaths chosen by pickRandomVideo, read by chooseVideoUri.
     */
    public String videoPath = "";
    /**
     * URI used both for the preview image and for playback once the call is picked.
     */
    public String videoUri = "";
    public String videoState;
    /**
     * Stays 0 when the bundled asset is chosen; chooseVideoUri branches on this value.
     */
    public int randomIndex = 0;
    public int videoCount = 0;
    /**
     * Index of the camera opened by openFrontCamera, passed on to setCameraDisplayOrientation.
     */
    public int cameraId = 0;
    public Vibrator vibrator;
    public boolean previewing;
    public VideoView videoView;
    public ImageView avatarView;
    public ImageView pickButton;
    public TextView nameView;
    public UserData userData;

    public WhatsAppScreenActivity() {
        // The player is created here so playRingtone can set a data source on it; the
        // default-ringtone branch releases it and replaces it.
        this.ringPlayer = new MediaPlayer();
    }

    @SuppressLint({"InvalidWakeLockTag", "ClickableViewAccessibility"})
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_wa);
        initWindow();

        Bundle extras = getIntent().getExtras();
        // getExtras is not checked, so an intent without extras throws here. videoState later
        // selects which saved list loadPreviewImage searches.
        videoState = extras.getString("videoState");

        userData = (UserData) getIntent().getSerializableExtra("currentCall");

        // This must run before loadPreviewImage, because chooseVideoUri reads the randomIndex and
        // videoPath that it sets.
        if (userData.getType() == 0) {
            pickRandomVideo();
        }

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A proximity lock blanks the screen while the phone is near the face during the call.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Tag");
        // Without reference counting, a single release in onDestroy undoes any acquire, and
        // releasing a lock that was never acquired does not throw.
        wakeLock.setReferenceCounted(false);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        videoView = findViewById(R.id.videoView);
        surfaceView = findViewById(R.id.surfaceView);
        shortSurfaceView = findViewById(R.id.surfaceViewShort);
        screen1Layout = findViewById(R.id.screen1);
        screen2Layout = findViewById(R.id.screen2);
        pickButton = findViewById(R.id.btnPick);
        avatarView = findViewById(R.id.imageView);
        nameView = findViewById(R.id.txtName);
        nameView.setText(userData.getName());

        if (userData.getType() == 0) {
            // An image value that contains a path separator is loaded as a file through Glide,
            // falling back to the default avatar. Otherwise it names an asset, so "p1" loads
            // "image/p1.jpg".
            if (userData.getImage().contains(File.separator)) {
                RequestBuilder<Drawable> imageRequest = Glide.with(this).load(userData.getImage())
                        .apply(new RequestOptions().centerCrop());
                imageRequest.error(Glide.with(this).load(R.drawable.avatar));
                imageRequest.into(avatarView);
            } else {
                Bitmap imageBitmap = AppDataProvider.loadAssetBitmap(getApplicationContext(),
                        "image/" + userData.getImage() + ".jpg");
                avatarView.setImageBitmap(imageBitmap);
            }
        } else {
            RequestBuilder<Drawable> imageRequest = Glide.with(this).load(userData.getImage())
                    .apply(new RequestOptions().centerCrop());
            imageRequest.error(Glide.with(this).load(R.drawable.avatar));
            imageRequest.into(avatarView);
        }

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());
        // Each surface gets its own callback instance, but all of them read and write the same
        // camera and previewing fields.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.setZOrderOnTop(false);

        shortSurfaceHolder = shortSurfaceView.getHolder();
        shortSurfaceHolder.addCallback(new SurfaceCallback());
        shortSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The short surface is drawn above the window, so it stays visible over the full-size
        // views.
        shortSurfaceView.setZOrderOnTop(true);

        // This runs after the views are found, since it sets the preview image on videoView.
        loadPreviewImage();
        playRingtone();

        pickButton.startAnimation(shakeAnimation);
        pickButton.setOnTouchListener(new HoldTouchListener(this) {
            @Override
            public void onHold() {
                // Alerts stop before the layout swap so the ring does not continue over the
                // answered call.
                stopRinging(WhatsAppScreenActivity.this);
                wakeLock.acquire();

                screen1Layout.setVisibility(View.GONE);
                screen2Layout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                startVideoFromCall(WhatsAppScreenActivity.this);
            }
        });

        // Decline stops the ringing explicitly because the call was never picked.
        findViewById(R.id.btnDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRinging(WhatsAppScreenActivity.this);
                endCall(WhatsAppScreenActivity.this);
            }
        });
        // Cut is only reachable on screen2, after onHold has already stopped the alerts.
        findViewById(R.id.btnCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall(WhatsAppScreenActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The camera is released here too, in case surfaceDestroyed has not already released it
        // and set the field to null.
        releaseCamera();

        // A screen closed while it still rings stops the ringtone and the vibration.
        stopAlerts();
        wakeLock.release();
    }

    /**
     * The static wrappers only forward to instance methods, so the anonymous listeners can call
     * them with the outer activity.
     */
    public static void stopRinging(WhatsAppScreenActivity whatsAppScreenActivity) {
        whatsAppScreenActivity.stopAlerts();
    }

    public static void startVideoFromCall(WhatsAppScreenActivity whatsAppScreenActivity) {
        whatsAppScreenActivity.startVideoPlayback();
    }

    public static void endCall(WhatsAppScreenActivity whatsAppScreenActivity) {
        whatsAppScreenActivity.returnToMain();
    }

    public final void chooseVideoUri() {
        if (randomIndex == 0) {
            videoUri = "file:///android_asset/video/" + userData.getVideo() + ".mp4";
        } else {
            try {
                videoUri = AppConstants.FILE_BASE_URL + videoPath;
            } catch (Exception e1) {
                videoUri = "file:///android_asset/video/" + userData.getVideo() + ".mp4";
                e1.printStackTrace();
            }
        }
    }

    public final void returnToMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops this screen and everything below it, leaving
        // MainActivity as the only activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivitySafely(this, intent);
        onActionDone();
        finish();
    }

    public final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // A running preview is stopped before it is attached to the changed surface.
            if (camera != null && previewing) {
                camera.stopPreview();
                previewing = false;
            }

            // If no camera opened, the null dereference is caught here and the surface stays
            // without a preview.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;

                setCameraDisplayOrientation(WhatsAppScreenActivity.this, cameraId, camera);
            } catch (Exception ignored) {

            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera = openFrontCamera();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (camera != null) {
                camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The field is set to null so that releaseCamera in onDestroy does not release the
            // same camera a second time.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
                previewing = false;
            }
        }
    }

    /**
     * Combines the sensor mounting angle with the display rotation. For a front camera the sum is
     * mirrored: orientation 270 with ROTATION_90 gives (270+90)%360=0, and (360-0)%360=0. For a
     * back camera with orientation 90 and rotation 0, the result is 90.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int rotation;
        Camera.getCameraInfo(cameraId, cameraInfo);
        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (displayRotation) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + rotation) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    public Camera openFrontCamera() {
        int cameraCount;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();


        // Cameras that fail to open are skipped, so the loop moves on to the next front-facing
        // one.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    cameraId = camIdx;
                    // The first front camera that opens is kept; opening another would leave
                    // this one locked.
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns null when there is no front camera or none of them could be opened.
        return cam;
    }

    public final void loadPreviewImage() {
        try {
            if (userData.getType() == 0) {
                // The "videoCall" flow searches the "preVideo" list; every other state goes
                // through the alarm branch below.
                if (videoState.equals("videoCall")) {
                    boolean found = false;
                    int position = 0;
                    ArrayList<PreVideoData> videoList = PrefHelper.getPreVideoList(getApplicationContext(),
                            "preVideo");

                    if (videoList.size() != 0) {
                        for (int i = 0; i < videoList.size(); i++) {
                            // The first entry whose id matches the caller is used.
                            if (videoList.get(i).getId() == userData.getId()) {
                                found = true;
                                position = i;
                                break;
                            }
                        }

                        // With no match, or a saved value of "Random Video", the default choice is
                        // used. Otherwise only the file name is kept and resolved inside the
                        // "Previd" cache folder, so "/a/b/clip.mp4" becomes that folder followed
                        // by "clip.mp4".
                        if (!found || videoList.get(position).getPath().equals("Random Video")) {
                            chooseVideoUri();
                        } else {
                            String path = videoList.get(position).getPath();
                            String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                            videoUri = AppDataProvider.getCacheFolderPath(getApplicationContext(), "Previd") + fileName;
                        }
                    } else {
                        chooseVideoUri();
                    }
                } else {
                    // A mainAlarm value of 0 skips the per-user "alarmVideo" list and uses the
                    // default choice.
                    if (PrefHelper.getInt(getApplicationContext(), "mainAlarm", 0)
                            == 0) {
                        chooseVideoUri();
                    } else {
                        boolean found = false;
                        int position = 0;
                        ArrayList<PreVideoData> videoList = PrefHelper.getPreVideoList(getApplicationContext(),
                                "alarmVideo");

                        if (videoList.size() != 0) {
                            for (int i = 0; i < videoList.size(); i++) {
                                if (videoList.get(i).getId() == userData.getId()) {
                                    found = true;
                                    position = i;
                                    break;
                                }
                            }

                            if (!found || videoList.get(position).getPath().equals("Random Video")) {
                                chooseVideoUri();
                            } else {
                                String path = videoList.get(position).getPath();
                                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                                videoUri = AppDataProvider.getCacheFolderPath(getApplicationContext(), "Previd") + fileName;
                            }
                        } else {
                            chooseVideoUri();
                        }
                    }
                }
            } else {
                // Entries of any type other than 0 use their stored video string as the URI
                // directly.
                videoUri = userData.getVideo();
            }

            // Any exception above is printed and swallowed, which skips setting the preview image.
            videoView.setPreviewImage(Uri.parse(videoUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Safe to call repeatedly: onHold, decline and onDestroy can all reach it.
     */
    public final void stopAlerts() {
        if (vibrator != null)
            vibrator.cancel();
        // The player is released as well, so each call frees its native player.
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            // Setting the field to null makes later calls skip the stop and release.
            ringPlayer = null;
        }
    }

    public final void playRingtone() {
        try {
            // The ringtone preference is stored as a string. Index 0 means the system default, and
            // a value that is not a number throws and is caught below, leaving the call silent.
            int ringtoneIndex = Integer.parseInt(PrefHelper.getString(getApplicationContext(),
                    "ringtone", "0"));

            if (ringtoneIndex != 0) {
                // The index is used directly in the ring list, so it must lie within that list's
                // bounds.
                String ring = AppDataProvider.getRingList().get(ringtoneIndex).getPath();
                AssetFileDescriptor descriptor = getAssets().openFd("ringtone/" + ring + ".mp3");
                ringPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource has been given its file
                // descriptor, offset and length.
                descriptor.close();
                ringPlayer.prepare();
            } else {
                AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // MediaPlayer.create returns null if the default ringtone cannot be prepared. In
                // that case start() below throws and the outer catch swallows it, leaving the call
                // silent. The player made in the constructor is released before it is replaced.
                ringPlayer.release();
                ringPlayer = MediaPlayer.create(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                try {
                    // Ring stream level is scaled by the stream's maximum. For example, level 5 of
                    // 7 gives volume 5/7 ≈ 0.71 on both channels.
                    float volume = (float) (mAudioManager.getStreamVolume(AudioManager.STREAM_RING)
                            / (double) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
                    ringPlayer.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ringPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Vibration is set up outside the try block, so it still runs when the ringtone fails.
        if (PrefHelper.getBoolean(getApplicationContext(), "vibrate", true)) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 1000 ms and then alternates 1000 ms on and 1000 ms off. A repeat
            // index of 0 loops it until stopAlerts cancels it.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            vibrator.vibrate(pattern, 0);
        }
    }

    public final void pickRandomVideo() {
        // The count is read from the entry at position id-1, so user ids are expected to start at
        // 1 and follow list order.
        if (PrefHelper.getVideoDataList(getApplicationContext()).size() != 0) {
            videoCount = PrefHelper.getVideoDataList(getApplicationContext()).get(userData.getId() - 1).getCount();
        }

        videoPaths = new ArrayList<>();
        videoPaths.add("exo_" + userData.getId());

        // For id 4 with a count of 2, the list is ["exo_4", "4/exo_4_1.mp4", "4/exo_4_2.mp4"].
        // nextInt(3) then picks 0 to 2, and 0 keeps the bundled asset.
        if (videoCount != 0) {
            for (int i = 0; i < videoCount; i++) {
                String path = String.valueOf(userData.getId()) + "/exo_" + userData.getId() + "_" + (i + 1) + ".mp4";
                videoPaths.add(path);
            }

            Random rand = new Random();
            int min = 0;
            int max = videoPaths.size() - 1;

            int randomNum = rand.nextInt((max - min) + 1) + min;
            randomIndex = randomNum;
            videoPath = videoPaths.get(randomNum);
        } else {
            // With no extra clips, randomIndex stays 0 and the bundled asset is used.
            videoPath = videoPaths.get(0);
        }
    }

    public final void startVideoPlayback() {
        // The pick button's shake animation is stopped now that the call has been answered.
        shakeAnimation.cancel();
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.setScaleType(ScaleType.CENTER_CROP);
        videoView.setRepeatMode(2);
        videoView.requestFocus();
        // Playback starts only once the source is prepared, because calling start before that
        // point would have nothing to play.
        videoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared() {
                videoView.start();
            }
        });
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored rather than passed to startActivity.
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
