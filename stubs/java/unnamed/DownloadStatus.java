// Stand-in for PRDownloader's status: where a download by id stands.
package unnamed;

public enum DownloadStatus {
    RUNNING, PAUSED, CANCELLED, UNKNOWN
}
