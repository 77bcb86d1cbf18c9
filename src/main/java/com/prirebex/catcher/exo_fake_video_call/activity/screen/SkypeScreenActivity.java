package com.prirebex.catcher.exo_fake_video_call.activity.screen;

/**
 * Call screen for theme 3 (Skype): WhatsApp's call screen as it is.
 */
public class SkypeScreenActivity extends WhatsAppScreenActivity {
}
