/*
 * Three play modes, each tied to a lowercase string code and an int selection from 0 to 2, with
 * valueOfCode mapping a code back to its constant.
 */
package com.prirebex.catcher.exo_fake_video_call.model;

public enum PlayType {
    MV_VIDEO("mv_video", 0),
    ALL_VIDEO("all_video", 1),
    MY_PLAY_LIST("my_playlist", 2);

    private String code;
    private int selection;

    private PlayType(String code, int selection) {
        this.code = code;
        this.selection = selection;
    }

    /**
     * Scans all constants, comparing codes exactly and with case; for example, "all_video" gives
     * ALL_VIDEO, while an unknown or null code returns null, which callers must check.
     */
    public static PlayType valueOfCode(String code) {
        for (PlayType playType : values()) {
            if (playType.getCode().equals(code)) {
                return playType;
            }
        }
        return null;
    }

    public String getCode() {
        return this.code;
    }

    public int getSelection() {
        return this.selection;
    }

    @Override
    public String toString() {
        // For example, MV_VIDEO prints as PlayType.MV_VIDEO(code=mv_video, selection=0).
        return "PlayType." + name() + "(code=" + getCode() + ", selection=" + getSelection() + ")";
    }

    private PlayType(String code) {
        this.code = code;
    }
}
