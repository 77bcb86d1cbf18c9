package com.prirebex.catcher.exo_fake_video_call.model;

/**
 * The clip chosen for a user: a server-relative path such as "4/exo_4_2.mp4", or "Random Video".
 */
public class PreVideoData {
    private int id;
    private String path;

    public PreVideoData(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public final int getId() {
        return this.id;
    }

    public final String getPath() {
        return this.path;
    }
}
