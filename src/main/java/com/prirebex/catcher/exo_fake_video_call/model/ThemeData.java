package com.prirebex.catcher.exo_fake_video_call.model;

/**
 * A call-screen theme: its id (stored under "theme"), title and thumbnail drawable.
 */
public class ThemeData {
    private int id;
    private String title;
    private int image;

    public ThemeData(int id, String title, int image, boolean isPro) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getImage() {
        return this.image;
    }
}
