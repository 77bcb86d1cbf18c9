// Stand-in for PRDownloader's cancel listener: called on the main thread when a download is cancelled.
package unnamed;

public interface OnCancelListener {

    void onCancel();
}
