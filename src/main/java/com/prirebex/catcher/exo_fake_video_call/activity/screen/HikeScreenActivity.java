package com.prirebex.catcher.exo_fake_video_call.activity.screen;

/**
 * Call screen for theme 4 (Hike): WhatsApp's call screen as it is.
 */
public class HikeScreenActivity extends WhatsAppScreenActivity {
}
