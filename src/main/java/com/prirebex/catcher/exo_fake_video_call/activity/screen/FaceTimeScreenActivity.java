package com.prirebex.catcher.exo_fake_video_call.activity.screen;

/**
 * Call screen for theme 7 (FaceTime): Duo's call screen as it is.
 */
public class FaceTimeScreenActivity extends DuoScreenActivity {
}
