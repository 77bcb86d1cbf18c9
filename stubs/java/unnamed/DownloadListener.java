// Stand-in for PRDownloader's download listener: called on the main thread when a download ends.
package unnamed;

public interface DownloadListener {

    void onComplete();

    void onError(DownloadError error);
}
