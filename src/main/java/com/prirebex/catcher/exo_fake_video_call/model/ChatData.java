/*
 * Mutable record of a name, a function string and an int thumb, built either empty and then filled
 * through the setters or all at once through the three-argument constructor.
 */
package com.prirebex.catcher.exo_fake_video_call.model;

public class ChatData {
    private String name;
    private String function;
    /**
     * Kept as a raw int that nothing here validates; a no-argument instance leaves it at 0 and
     * both strings at null.
     */
    private int thumb;

    public ChatData() {
    }

    public final String getFunction() {
        return this.function;
    }

    public final String getName() {
        return this.name;
    }

    public final int getThumb() {
        return this.thumb;
    }

    public final void setFunction(String function) {
        this.function = function;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public ChatData(String name, String function, int thumb) {
        this.name = name;
        this.function = function;
        this.thumb = thumb;
    }
}
