package unnamed;

import android.os.Environment;

public class StorageUtils {

    /**
     * True when external storage is mounted with read and write access.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
