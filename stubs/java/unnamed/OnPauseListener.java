// Stand-in for PRDownloader's pause listener: called on the main thread when a download is paused.
package unnamed;

public interface OnPauseListener {

    void onPause();
}
