// Stand-in for PRDownloader's progress listener: called on the main thread as bytes arrive.
package unnamed;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
