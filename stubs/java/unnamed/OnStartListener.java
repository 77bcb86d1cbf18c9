// Stand-in for PRDownloader's start/resume listener: called on the main thread when a download begins or resumes.
package unnamed;

public interface OnStartListener {

    void onStart();
}
