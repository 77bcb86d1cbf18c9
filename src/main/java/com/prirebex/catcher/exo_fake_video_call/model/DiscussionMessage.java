/*
 * Holds one message's time, text, type and int thumb. The five-argument constructor applies a
 * defaults mask to the thumb and forwards to the four-argument constructor, which stores every
 * value as given, null included.
 */
package com.prirebex.catcher.exo_fake_video_call.model;

import com.prirebex.catcher.exo_fake_video_call.YourApplication;

import java.util.Date;

public class DiscussionMessage {
    private String text;
    private int thumb;
    /**
     * The Date reference is stored and returned without copying, so changing the returned Date
     * also changes this message's time.
     */
    private Date time;
    private YourApplication.MessageType type;

    // Bit 8 of defaultsMask means the thumb argument is left at its default of 0
    public DiscussionMessage(Date time, String text, YourApplication.MessageType type, int thumb, int defaultsMask) {
        // Only the 8 bit is tested and all other bits are ignored; for example, mask 8 or 9 stores
        // a thumb of 0 whatever was passed, while mask 0 or 7 keeps the thumb that was passed.
        this(time, text, type, (defaultsMask & 8) != 0 ? 0 : thumb);
    }

    public final String getText() {
        return this.text;
    }

    public final int getThumb() {
        return this.thumb;
    }

    public final Date getTime() {
        return this.time;
    }

    public final YourApplication.MessageType getType() {
        return this.type;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public final void setTime(Date time) {
        this.time = time;
    }

    public final void setType(YourApplication.MessageType type) {
        this.type = type;
    }

    public DiscussionMessage(Date time, String text, YourApplication.MessageType type, int thumb) {
        this.time = time;
        this.text = text;
        this.thumb = thumb;
        this.type = type;
    }
}
