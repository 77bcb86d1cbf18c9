package com.prirebex.catcher.exo_fake_video_call.model;

/**
 * A ringtone of the list. The path names the asset ringtone/<path>.mp3; the duration is shown as
 * given ("mm:ss"). The interrupted flag marks the row whose preview is playing.
 */
public class RingData {
    private int id;
    private String name;
    private String path;
    private String duration;
    private boolean interrupted;

    public RingData(int id, String name, String path, String duration, boolean isPro) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final boolean isInterrupted() {
        return this.interrupted;
    }

    public final void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }
}
