/*
 * Static helpers over one private SharedPreferences file: typed get and put pairs keyed by caller
 * strings, Gson round-trips for three list types, and a bulk write of the ad config with a ready
 * flag that reset clears. Every write goes through apply, so it reaches disk later but the next
 * read in this process already sees it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirebex.catcher.exo_fake_video_call.model.AdModel;
import com.prirebex.catcher.exo_fake_video_call.model.PreVideoData;
import com.prirebex.catcher.exo_fake_video_call.model.SubData;
import com.prirebex.catcher.exo_fake_video_call.model.VideoData;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The app's settings, all in one SharedPreferences file. Lists are stored as JSON.
 */
public class PrefHelper {

    /**
     * Every method uses this one file, so caller keys share it with the fixed keys below; a caller
     * writing "videoList" through putString replaces the stored video list.
     */
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_AD_DATA_READY = "adDataReady";
    private static final String KEY_VIDEO_LIST = "videoList";
    private static final String KEY_WALLPAPER_LIST = "wallpaperList";

    /**
     * Looked up on each call; the platform returns the same cached instance for a given name, so
     * nothing is held here.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The chosen clip per user, under "preVideo" (calls) or "alarmVideo" (alarms). Empty when
     * nothing is stored.
     */
    public static ArrayList<PreVideoData> getPreVideoList(Context context, String key) {
        // The anonymous TypeToken subclass keeps the element type, which Gson needs to build
        // PreVideoData objects rather than maps.
        return getList(context, key, new TypeToken<ArrayList<PreVideoData>>() {}.getType());
    }

    public static void savePreVideoList(Context context, String key, ArrayList<PreVideoData> list) {
        // The whole list becomes one JSON string under the caller's key, replacing the old one; a
        // null list is written as the JSON text null, which getList reads back as an empty list.
        putString(context, key, new Gson().toJson(list));
    }

    public static ArrayList<VideoData> getVideoDataList(Context context) {
        return getList(context, KEY_VIDEO_LIST, new TypeToken<ArrayList<VideoData>>() {}.getType());
    }

    public static void saveVideoList(Context context, ArrayList<VideoData> list) {
        putString(context, KEY_VIDEO_LIST, new Gson().toJson(list));
    }

    public static ArrayList<SubData> getWallpaperList(Context context) {
        return getList(context, KEY_WALLPAPER_LIST, new TypeToken<ArrayList<SubData>>() {}.getType());
    }

    public static void saveWallpaperList(Context context, ArrayList<SubData> list) {
        putString(context, KEY_WALLPAPER_LIST, new Gson().toJson(list));
    }

    private static <T> ArrayList<T> getList(Context context, String key, Type type) {
        String json = prefs(context).getString(key, null);
        // A missing key skips Gson, and stored JSON null or an empty string parses to null; in
        // every such case an empty list is returned, so callers never get null. Malformed JSON
        // makes Gson throw.
        ArrayList<T> list = json == null ? null : new Gson().fromJson(json, type);
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Stores every field of the config's ad settings under the field's own name (ints as ints,
     * strings as strings), and marks the ad data ready.
     */
    public static void saveAdModel(Context context, AdModel model) {
        // All the fields and the ready flag go into one editor and one apply, so a reader never
        // sees the flag set with only some of the fields written.
        prefs(context).edit()
                .putBoolean("status", model.isStatus())
                .putString("adMobAppID", model.getAdMobAppID())
                .putString("adMobNative", model.getAdMobNative())
                .putString("adMobBanner", model.getAdMobBanner())
                .putString("adMobInter", model.getAdMobInter())
                .putString("adMobAppOpen", model.getAdMobAppOpen())
                .putString("fbNative", model.getFbNative())
                .putString("fbBanner", model.getFbBanner())
                .putString("fbInter", model.getFbInter())
                .putString("alNative", model.getAlNative())
                .putString("alBanner", model.getAlBanner())
                .putString("alInter", model.getAlInter())
                .putInt("isAdmobEnable", model.getIsAdmobEnable())
                .putInt("isfbEnable", model.getIsfbEnable())
                .putInt("isalEnable", model.getIsalEnable())
                .putInt("div1", model.getDiv1())
                .putInt("div2", model.getDiv2())
                .putInt("priority", model.getPriority())
                .putInt("AdGap", model.getAdGap())
                .putInt("EpGap", model.getEpGap())
                .putInt("RingGap", model.getRingGap())
                .putInt("GridGap", model.getGridGap())
                .putInt("AdLoader", model.getAdLoader())
                .putString("moreApps", model.getMoreApps())
                .putString("playGames", model.getPlayGames())
                .putString("qurekaLink", model.getQurekaLink())
                .putBoolean(KEY_AD_DATA_READY, true)
                .apply();
    }

    /**
     * True once saveAdModel has stored a model since the last reset.
     */
    public static boolean isAdDataReady(Context context) {
        // Defaults to false, so a fresh install or a reset reads as not ready; the stored ad
        // fields themselves are not checked.
        return prefs(context).getBoolean(KEY_AD_DATA_READY, false);
    }

    /**
     * Clears the ready mark before a new config load; the stored values stay until replaced.
     */
    public static void reset(Context context) {
        prefs(context).edit().remove(KEY_AD_DATA_READY).apply();
    }

    public static void saveAppNext(Context context, String appNext) {
        // Stored under the literal key "appNext", so getString with that key reads it back.
        putString(context, "appNext", appNext);
    }
}
