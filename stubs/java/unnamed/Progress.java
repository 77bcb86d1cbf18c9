// Stand-in for PRDownloader's progress: bytes written so far and the file's full size.
package unnamed;

public class Progress {

    public final long bytesDownloaded;
    public final long totalBytes;

    public Progress(long bytesDownloaded, long totalBytes) {
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }
}
