// Stand-in for PRDownloader's error: why a download failed (the connection's or the server's fault).
package unnamed;

public class DownloadError extends Exception {

    public DownloadError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
