package com.prirebex.catcher.exo_fake_video_call.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prirebex.catcher.exo_fake_video_call.R;

/**
 * A menu behind the content that slides in from the side, built on DrawerLayout: the content
 * frame fills the screen and the behind frame is the drawer.
 */
public class SlidingMenu extends DrawerLayout {

    private final FrameLayout content;
    private final FrameLayout behind;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        behind = new FrameLayout(context);
        behind.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Touches on the open menu stay in it instead of reaching the content below.
        behind.setClickable(true);
        addView(behind, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    /**
     * Puts the view in the content frame, replacing what was there.
     */
    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /**
     * Puts the view in the behind frame, replacing what was there.
     */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /**
     * 0 puts the menu on the left, 1 on the right.
     */
    public void setMode(int mode) {
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) behind.getLayoutParams();
        params.gravity = mode == 1 ? Gravity.END : Gravity.START;
        behind.setLayoutParams(params);
    }

    /**
     * The shadow's width; DrawerLayout draws the menu's shadow from this elevation.
     */
    public void setShadowWidthRes(int resId) {
        setDrawerElevation(getResources().getDimension(resId));
    }

    /**
     * The drawable DrawerLayout draws as the shadow on versions without elevation.
     */
    public void setShadowDrawable(int resId) {
        setDrawerShadow(resId, Gravity.START);
        setDrawerShadow(resId, Gravity.END);
    }

    /**
     * How much of the content stays visible beside the open menu: the menu is the screen's
     * width less this offset.
     */
    public void setBehindOffsetRes(int resId) {
        int offset = getResources().getDimensionPixelSize(resId);
        int width = getResources().getDisplayMetrics().widthPixels - offset;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) behind.getLayoutParams();
        params.width = Math.max(0, width);
        behind.setLayoutParams(params);
    }

    /**
     * How dark the content gets while the menu is open, from 0 (not at all) to 1 (black).
     */
    public void setFadeDegree(float degree) {
        setScrimColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
    }

    /**
     * 2 stops the content from being swiped to open the menu (only toggle opens it); 0 and 1
     * allow the swipe.
     */
    public void setTouchModeAbove(int mode) {
        setDrawerLockMode(mode == 2 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    /**
     * Opens the menu when it is closed, closes it when it is open.
     */
    public void toggle(boolean animate) {
        if (isDrawerOpen(behind)) {
            closeDrawer(behind, animate);
        } else {
            openDrawer(behind, animate);
        }
    }
}
