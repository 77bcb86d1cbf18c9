// Stand-in for ExoPlayer's extractor output interface (not served).
package unnamed;

/** Where an extractor puts its tracks. */
public interface ExtractorOutput {

    /** Returns the output for the track with this id, creating it on first use (type 1: audio). */
    TrackOutput track(int id, int type);
}
