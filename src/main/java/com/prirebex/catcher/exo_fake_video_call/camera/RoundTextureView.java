package com.prirebex.catcher.exo_fake_video_call.camera;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * TextureView clipped to a rounded rectangle; the corner radius is set with setRadius and takes
 * effect on applyRadius.
 */
public class RoundTextureView extends TextureView {

    private int radius;

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Recomputes the outline with the current radius and size.
     */
    public void applyRadius() {
        setClipToOutline(true);
        invalidateOutline();
    }
}
