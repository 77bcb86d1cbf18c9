// Stand-in for PRDownloader: HTTP downloads into a folder on background threads, tracked by id.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadManager {

    /** The started downloads that have not ended yet. */
    private static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private DownloadManager() {
    }

    /** A request for url saved as name in the folder dir (created when missing). */
    public static DownloadRequest.Builder download(String url, String dir, String name) {
        return new DownloadRequest.Builder(url, dir, name);
    }

    /** UNKNOWN for an id that was never started or has ended. */
    public static DownloadStatus getStatus(int id) {
        DownloadRequest request = REQUESTS.get(id);
        return request == null ? DownloadStatus.UNKNOWN : request.status;
    }

    public static void pause(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.resume();
        }
    }

    /** Stops the download with this id, deletes its partial file and reports onCancel. */
    public static void cancel(int id) {
        DownloadRequest request = REQUESTS.remove(id);
        if (request != null) {
            request.cancel();
        }
    }

    /** Stops every download, deletes their partial files and reports onCancel for each. */
    public static void cancelAll() {
        for (DownloadRequest request : REQUESTS.values()) {
            request.cancel();
        }
        REQUESTS.clear();
    }

    static int add(DownloadRequest request) {
        int id = NEXT_ID.getAndIncrement();
        REQUESTS.put(id, request);
        return id;
    }

    static void remove(int id) {
        REQUESTS.remove(id);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
