/*
 * A RelativeLayout that lays itself out as a square whose side follows the width constraint.
 */
package com.prirebex.catcher.exo_fake_video_call.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is measured under the width's spec, so an exact width of 300px also forces an
        // exact height of 300px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);  // set same for both
    }

}
