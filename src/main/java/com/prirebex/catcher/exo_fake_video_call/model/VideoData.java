package com.prirebex.catcher.exo_fake_video_call.model;

/**
 * How many server clips a bundled user has, from the config's "video" array.
 */
public class VideoData {
    private int id;
    private int count;

    public final int getCount() {
        return this.count;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
