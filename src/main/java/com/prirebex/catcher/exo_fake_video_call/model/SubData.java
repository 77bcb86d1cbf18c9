package com.prirebex.catcher.exo_fake_video_call.model;

/**
 * A wallpaper category, read by Gson from the config's "wallpaper" array. All fields are strings
 * as the config sends them: image is the category's picture name (e.g. "abc.jpg", also the
 * prefix of its wallpapers) and count the number of wallpapers.
 */
public class SubData {
    private String id;
    private String title;
    private String image;
    private String count;

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getCount() {
        return this.count;
    }
}
