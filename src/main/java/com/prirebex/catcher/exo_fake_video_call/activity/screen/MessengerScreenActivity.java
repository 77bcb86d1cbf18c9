package com.prirebex.catcher.exo_fake_video_call.activity.screen;

/**
 * Call screen for theme 2 (Messenger): WhatsApp's call screen as it is.
 */
public class MessengerScreenActivity extends WhatsAppScreenActivity {
}
