package com.prirebex.catcher.exo_fake_video_call;

import unnamed.AlarmioApp;

/**
 * The manifest's Application. It is an AlarmioApp, so the alarm screens and receivers can cast
 * the application context to that type.
 */
public class YourApplication extends AlarmioApp {

    /**
     * Direction of a chat message; DiscussionActivity uses the ordinal as the row's view type.
     */
    public enum MessageType {
        INCOMING_MSG,
        OUTGOING_MSG
    }
}
