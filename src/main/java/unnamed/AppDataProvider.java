/*
 * Static helpers and fixed catalogs: loading an asset as a bitmap, copying a cached file into the
 * public pictures folder and queuing a media scan, building a timestamp and cache paths, and
 * returning hard-coded lists of chat entries, users, rings and themes. Each list method builds a
 * new ArrayList on every call, so a caller can change its copy without affecting later calls. The
 * three arrays and the lists share no state. HEX_COLORS and DEFAULT_LEVELS have the same count as
 * the entries from getChatList and getUserList.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.prirebex.catcher.exo_fake_video_call.R;
import com.prirebex.catcher.exo_fake_video_call.model.ChatData;
import com.prirebex.catcher.exo_fake_video_call.model.RingData;
import com.prirebex.catcher.exo_fake_video_call.model.ThemeData;
import com.prirebex.catcher.exo_fake_video_call.model.UserData;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * All members are static, and the class holds no instance state.
 */
public class AppDataProvider {

    /**
     * Nine entries, all the same color string, the same count as the entries from getChatList and
     * getUserList.
     */
    public static final String[] HEX_COLORS = new String[]{
            "#E23047", "#E23047", "#E23047",
            "#E23047", "#E23047", "#E23047", "#E23047", "#E23047", "#E23047",
    };

    /**
     * Nine values, each 3, the same length as HEX_COLORS.
     */
    public static final int[] DEFAULT_LEVELS = new int[] {
            3, 3, 3, 3, 3, 3, 3, 3, 3
    };

    /**
     * Ten strings written as UTF-16 escapes; each is two code units, so each string's length() is
     * 2.
     */
    public static final String[] EMOJIS = new String[] {
            "\uD83D\uDE00",
            "\uD83D\uDE09",
            "\uD83D\uDE0D",
            "\uD83D\uDE07",
            "\uD83E\uDD70",
            "\u263A\uFE0F",
            "\uD83D\uDE18",
            "\uD83E\uDD29",
            "\uD83D\uDE1C",
            "\uD83D\uDE0E"
    };

    /**
     * Returns the decoded bitmap, or null when the asset can't be opened or decoded; every
     * exception is swallowed rather than passed to the caller.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        Bitmap result = null;
        InputStream inputStream = null;
        try {
            AssetManager asset = context.getAssets();
            inputStream = asset.open(path);
            result = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {}
        finally {
            try {
                // The stream is closed whether or not decoding succeeded, and a failure while
                // closing is ignored so it can't replace the result.
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Copies cache/folderName/fileName to Pictures/folderName/fileName, so folderName is both the cache
     * subfolder and the gallery folder name. Returns whether the copy was made.
     */
    public static boolean saveCacheFileToGallery(Context context, String folderName, String fileName) {
        // Example: folderName "shots" and fileName "a.jpg" read from <cache>/shots/a.jpg, and the
        // same two names build the target path under the pictures folder.
        String srcPath = context.getCacheDir().getPath() + File.separator + folderName + File.separator + fileName;
        String dstFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + folderName;

        //Save to gallery
        File destDir = new File(dstFolder);
        if (!destDir.mkdirs()) destDir.mkdirs();
        try {
            String dstPath = dstFolder + File.separator + fileName;
            // If the copy throws, the media scan below is skipped and false tells the caller.
            FileUtils.copyFile(new File(srcPath), new File(dstPath));
            //Media scan
            MediaScannerConnection.scanFile(context, new String[]{dstPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            // True only means the copy finished; the gallery may not list the file until the scan
            // completes.
            return true;
        } catch (Exception ex) {
            // Any failure is printed to standard error and reported to the caller only through the
            // false result.
            ex.printStackTrace();
            return false;
        }
    }

    public static String getTimestamp() {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads; the default locale and time zone apply, giving 15 characters: date digits, an
        // underscore, then 24-hour time digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(new Date());
    }

    /**
     * Nine entries, in the same name order as getUserList; the last argument of each is a drawable
     * resource id.
     */
    public static ArrayList<ChatData> getChatList() {
        ArrayList<ChatData> list = new ArrayList<>();
        list.add(new ChatData("Kai", "Main Dancer, Sub Rapper, Sub Vocalist, Center, Visual", R.drawable.profile_kai));
        list.add(new ChatData("Baekhyun", "Main Vocalist", R.drawable.profile_baekhyun));
        list.add(new ChatData("D.O.", "Main Vocalist", R.drawable.profile_do));
        list.add(new ChatData("Chanyeol", "Main Rapper, Sub Vocalist, Visual", R.drawable.profile_chanyeol));
        list.add(new ChatData("Sehun", "Lead Dancer, Lead Rapper, Visual, Maknae", R.drawable.profile_sehun));
        list.add(new ChatData("Suho", "Leader, Lead Vocalist, Visual", R.drawable.profile_suho));
        list.add(new ChatData("Chen", "Main Vocalist", R.drawable.profile_chen));
        list.add(new ChatData("Lay", "Main Dancer, Sub Vocalist, Sub Rapper", R.drawable.profile_lay));
        list.add(new ChatData("Xiumin", "Sub Vocalist, Sub Rapper", R.drawable.profile_xiumin));
        return list;
    }

    public static ArrayList<UserData> getUserList() {
        ArrayList<UserData> list = new ArrayList<>();
        // The two string arguments are identical within each entry and are numbered 1 to 9 in list
        // order; only the last three entries pass true.
        list.add(new UserData(0, 0, "Kai", "+82 45 1534 0987", "exo_1", "exo_1", false));
        list.add(new UserData(0, 0, "Baekhyun", "+82 76 2245 9875", "exo_2", "exo_2", false));
        list.add(new UserData(0, 0, "D.O.", "+82 12 0988 9473", "exo_3", "exo_3", false));
        list.add(new UserData(0, 0, "Chanyeol", "+82 44 8374 2364", "exo_4", "exo_4", false));
        list.add(new UserData(0, 0, "Sehun", "+82 12 3455 7657", "exo_5", "exo_5", false));
        list.add(new UserData(0, 0, "Suho", "+82 98 3344 8764", "exo_6", "exo_6", false));
        list.add(new UserData(0, 0, "Chen", "+82 25 3545 8765", "exo_7", "exo_7", true));
        list.add(new UserData(0, 0, "Lay", "+82 11 3452 6453", "exo_8", "exo_8", true));
        list.add(new UserData(0, 0, "Xiumin", "+82 73 6473 3847", "exo_9", "exo_9", true));
        return list;
    }

    /**
     * The result has no trailing separator, unlike getCacheFolderPath; child is appended as given,
     * so it may itself contain separators.
     */
    public static String getCachePath(Context context, String child) {
        String cacheFolder = context.getCacheDir().getPath();
        return cacheFolder + File.separator + child;
    }

    public static ArrayList<RingData> getRingList() {
        ArrayList<RingData> list = new ArrayList<>();
        // Ids run 1 to 16. This first entry leaves both strings empty, while each later entry
        // carries a number one less than its id and an mm:ss-style string; ids 9 onward pass true.
        list.add(new RingData(1, "Default", "", "", false));
        list.add(new RingData(2, "Eldorado 1", "1", "00:27", false));
        list.add(new RingData(3, "Black Pearl", "2", "00:13", false));
        list.add(new RingData(4, "Promise", "3", "00:29", false));
        list.add(new RingData(5, "Exodus", "4", "00:20", false));
        list.add(new RingData(6, "Thunder", "5", "00:13", false));
        list.add(new RingData(7, "Lovelovelove", "6", "00:14", false));
        list.add(new RingData(8, "Lotto", "7", "00:20", false));
        list.add(new RingData(9, "Overdose", "8", "00:24", true));
        list.add(new RingData(10, "Lucky", "9", "00:16", true));
        list.add(new RingData(11, "Baby Dont Cry", "10", "00:13", true));
        list.add(new RingData(12, "Mama", "11", "00:21", true));
        list.add(new RingData(13, "Diamond", "12", "00:22", true));
        list.add(new RingData(14, "Alarm", "13", "00:30", true));
        list.add(new RingData(15, "Tempo", "14", "00:30", true));
        list.add(new RingData(16, "Universe", "15", "00:30", true));
        return list;
    }

    public static ArrayList<ThemeData> getThemeList() {
        ArrayList<ThemeData> list = new ArrayList<>();
        // Ids run 1 to 7, and each uses the thumbnail drawable with the same number; ids 5 to 7
        // pass true.
        list.add(new ThemeData(1, "#WhatsApp", R.drawable.thumb_1, false));
        list.add(new ThemeData(2, "#Messenger", R.drawable.thumb_2, false));
        list.add(new ThemeData(3, "#Skype", R.drawable.thumb_3, false));
        list.add(new ThemeData(4, "#Hike", R.drawable.thumb_4, false));
        list.add(new ThemeData(5, "#Duo", R.drawable.thumb_5, true));
        list.add(new ThemeData(6, "#Snapchat", R.drawable.thumb_6, true));
        list.add(new ThemeData(7, "#FaceTime", R.drawable.thumb_7, true));
        return list;
    }

    /**
     * Ends with a separator so a file name can be appended directly; for example, "shots" gives
     * <cache>/shots/.
     */
    public static String getCacheFolderPath(Context context, String subFolder) {
        return context.getCacheDir().getPath() + File.separator + subFolder + File.separator;
    }

    /**
     * Builds exactly the same string as getCacheFolderPath.
     */
    public static String getCacheFolderPathWithSeparator(Context context, String subFolder) {
        return context.getCacheDir().getPath() + File.separator + subFolder + File.separator;
    }
}
