/*
 * Wraps the activity's layouts in one SlidingMenu: the content and menu layouts are inflated as
 * its children, and the menu itself becomes the window's content.
 */
package unnamed;

import android.os.Bundle;

import com.prirebex.catcher.exo_fake_video_call.slidingmenu.SlidingMenu;

/**
 * A BaseActivity whose content sits above a sliding menu: setContentView fills the content and
 * setBehindContentView the menu.
 */
public class SlidingBaseActivity extends BaseActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView and setBehindContentView use this field, so subclasses must call them
        // only after this onCreate.
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
        super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
