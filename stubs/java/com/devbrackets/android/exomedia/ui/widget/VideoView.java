// Stand-in for exomedia's VideoView: plays a clip through android.widget.VideoView, with a preview frame until it starts.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import unnamed.PreparedListener;
import unnamed.ScaleType;

public class VideoView extends FrameLayout {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final android.widget.VideoView video;
    private final ImageView preview;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean looping;
    private int videoWidth, videoHeight;
    private PreparedListener preparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnPreparedListener(player -> {
            player.setLooping(looping);
            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            requestLayout();
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(playable(uri));
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
        preview.setScaleType(type == ScaleType.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        requestLayout();
    }

    /** Any mode but 0 (no repeat) plays the clip over and over. */
    public void setRepeatMode(int mode) {
        looping = mode != 0;
    }

    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    /** Shows a frame of the clip at uri (through Glide) until playback starts. */
    public void setPreviewImage(Uri uri) {
        preview.setVisibility(VISIBLE);
        Glide.with(this).load(playable(uri)).into(preview);
    }

    public void start() {
        preview.setVisibility(GONE);
        video.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scaleType == ScaleType.CENTER_CROP && videoWidth > 0 && videoHeight > 0) {
            // Grows the player to cover this view; the centred child's overflow is clipped.
            float scale = Math.max(getMeasuredWidth() / (float) videoWidth, getMeasuredHeight() / (float) videoHeight);
            video.measure(MeasureSpec.makeMeasureSpec(Math.round(videoWidth * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(videoHeight * scale), MeasureSpec.EXACTLY));
        }
    }

    /**
     * MediaPlayer and Glide read files, not the "file:///android_asset/" form, so an asset clip is
     * copied once into the cache; a bare path becomes a file URI.
     */
    private Uri playable(Uri uri) {
        String text = uri.toString();
        if (text.startsWith(ASSET_PREFIX)) {
            String asset = text.substring(ASSET_PREFIX.length());
            File copy = new File(getContext().getCacheDir(), "asset_" + asset.replace('/', '_'));
            if (!copy.exists()) {
                File temp = new File(copy.getPath() + ".tmp");
                try {
                    FileUtils.copyInputStreamToFile(getContext().getAssets().open(asset), temp);
                } catch (IOException e) {
                    temp.delete();
                    return uri;
                }
                temp.renameTo(copy);
            }
            return Uri.fromFile(copy);
        }
        return uri.getScheme() == null ? Uri.fromFile(new File(text)) : uri;
    }
}
