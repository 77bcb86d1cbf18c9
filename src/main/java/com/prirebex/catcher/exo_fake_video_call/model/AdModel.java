/*
 * Holds ad-network settings and links as a plain mutable bean with no logic of its own. Every
 * String field starts as an empty string, every int at 0 and status at false, so a fresh instance
 * reads as blank values rather than nulls. Each getter returns its field as stored, and each
 * setter overwrites it without any check, so null, negative or out-of-range values pass through
 * unchanged. No method derives one field from another, so the meaning of the flags, gaps and
 * priority lies with the callers that read them.
 */
package com.prirebex.catcher.exo_fake_video_call.model;

public class AdModel {
    /**
     * Starts false, so an instance that was never filled reports false from isStatus.
     */
    private boolean status = false;

    /**
     * Unit identifiers for the first network; they start empty rather than null, so string methods
     * can be called on them before any setter runs.
     */
    private String adMobAppID = "";
    private String adMobNative = "";
    private String adMobBanner = "";
    private String adMobInter = "";
    private String adMobAppOpen = "";

    /**
     * Unit identifiers for the fb group, kept apart from the other networks' fields in the same
     * way.
     */
    private String fbNative = "";
    private String fbBanner = "";
    private String fbInter = "";

    /**
     * Unit identifiers for the al group, also starting empty.
     */
    private String alNative = "";
    private String alBanner = "";
    private String alInter = "";

    /**
     * The enable flags are ints rather than booleans, and nothing here limits them to 0 or 1; any
     * int a setter receives is stored.
     */
    private int isAdmobEnable = 0;
    private int isfbEnable = 0;
    private int isalEnable = 0;

    /**
     * Plain counters with no range enforced here; their use is up to the caller.
     */
    private int div1 = 0;
    private int div2 = 0;

    private int priority = 0;
    /**
     * AdGap, EpGap, RingGap, GridGap and AdLoader begin with a capital letter, so their setters
     * assign them without this., because the lowercase parameter names do not shadow the fields.
     */
    private int AdGap = 0;
    private int EpGap = 0;
    private int RingGap = 0;
    private int GridGap = 0;
    private int AdLoader = 0;

    /**
     * The link fields default to empty strings and are stored as given, with no format check.
     */
    private String moreApps = "";
    private String playGames = "";
    private String qurekaLink = "";

    public int getAdGap() {
        return AdGap;
    }

    public int getAdLoader() {
        return AdLoader;
    }

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public String getAdMobAppOpen() {
        return adMobAppOpen;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public String getAlBanner() {
        return alBanner;
    }

    public String getAlInter() {
        return alInter;
    }

    public String getAlNative() {
        return alNative;
    }

    public int getDiv1() {
        return div1;
    }

    public int getDiv2() {
        return div2;
    }

    public int getEpGap() {
        return EpGap;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public String getFbInter() {
        return fbInter;
    }

    public String getFbNative() {
        return fbNative;
    }

    public int getGridGap() {
        return GridGap;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public int getIsalEnable() {
        return isalEnable;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public String getMoreApps() {
        return moreApps;
    }

    public String getPlayGames() {
        return playGames;
    }

    public int getPriority() {
        return priority;
    }

    public String getQurekaLink() {
        return qurekaLink;
    }

    public int getRingGap() {
        return RingGap;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAdGap(int adGap) {
        AdGap = adGap;
    }

    public void setAdLoader(int adLoader) {
        AdLoader = adLoader;
    }

    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public void setAdMobAppOpen(String adMobAppOpen) {
        this.adMobAppOpen = adMobAppOpen;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public void setAlBanner(String alBanner) {
        this.alBanner = alBanner;
    }

    public void setAlInter(String alInter) {
        this.alInter = alInter;
    }

    public void setAlNative(String alNative) {
        this.alNative = alNative;
    }

    public void setDiv1(int div1) {
        this.div1 = div1;
    }

    public void setDiv2(int div2) {
        this.div2 = div2;
    }

    public void setEpGap(int epGap) {
        EpGap = epGap;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public void setGridGap(int gridGap) {
        GridGap = gridGap;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public void setIsalEnable(int isalEnable) {
        this.isalEnable = isalEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public void setMoreApps(String moreApps) {
        this.moreApps = moreApps;
    }

    public void setPlayGames(String playGames) {
        this.playGames = playGames;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setQurekaLink(String qurekaLink) {
        this.qurekaLink = qurekaLink;
    }

    public void setRingGap(int ringGap) {
        RingGap = ringGap;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
