package com.prirebex.catcher.exo_fake_video_call.model;

import java.io.Serializable;

/**
 * A contact that can call. Type 0 is a bundled user whose image and video name assets; any other
 * type is a user added in the app, whose image and video are file paths. It travels between
 * screens as a Serializable extra.
 */
public class UserData implements Serializable {
    private int id;
    private int type;
    private String name;
    private String contact;
    private String image;
    private String video;
    /**
     * Marks a pro entry, kept in UserDatabase's "pro" column.
     */
    private boolean isPro;

    public UserData() {
    }

    public UserData(int id, int type, String name, String contact, String image, String video, boolean isPro) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.contact = contact;
        this.image = image;
        this.video = video;
        this.isPro = isPro;
    }

    public final int getId() {
        return this.id;
    }

    public final int getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final String getContact() {
        return this.contact;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getVideo() {
        return this.video;
    }

    public final boolean isPro() {
        return this.isPro;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setContact(String contact) {
        this.contact = contact;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final void setVideo(String video) {
        this.video = video;
    }
}
