// Stand-in for ExoPlayer's track group array (not served).
package unnamed;

/** The track groups a media period exposes. */
public final class TrackGroupArray {
}
