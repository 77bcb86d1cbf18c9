/*
 * A text view that, when inflated from XML attributes, loads the bundled R.font.font resource and
 * applies it with the bold style.
 */
package com.prirebex.catcher.exo_fake_video_call.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.prirebex.catcher.exo_fake_video_call.R;

public class CustomTextView extends AppCompatTextView {
    /**
     * Only this two-argument constructor exists, so the view can be inflated from a layout but not
     * built in code from a Context alone.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
    public void initialize() {
        Typeface customFont = ResourcesCompat.getFont(getContext(), R.font.font);
        this.setTypeface(customFont, Typeface.BOLD);
    }

}
