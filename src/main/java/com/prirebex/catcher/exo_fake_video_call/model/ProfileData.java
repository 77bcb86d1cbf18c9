/*
 * Pairs an image path with a pro flag. Both fields are public, so callers can bypass the
 * accessors, and a no-argument instance starts with a null path and false.
 */
package com.prirebex.catcher.exo_fake_video_call.model;

public class ProfileData {
    public String imgPath;
    public boolean isPro;

    public ProfileData() {
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public boolean isPro() {
        return this.isPro;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setPro(boolean isPro) {
        this.isPro = isPro;
    }

    public ProfileData(String imgPath, boolean isPro) {
        this.imgPath = imgPath;
        this.isPro = isPro;
    }
}
