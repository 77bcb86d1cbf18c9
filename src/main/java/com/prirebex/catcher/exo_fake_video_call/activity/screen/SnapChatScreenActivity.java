package com.prirebex.catcher.exo_fake_video_call.activity.screen;

/**
 * Call screen for theme 6 (Snapchat): Duo's call screen as it is.
 */
public class SnapChatScreenActivity extends DuoScreenActivity {
}
