// Stand-in for ExoPlayer's track selection interface (not served).
package unnamed;

/** The tracks selected from one track group. */
public interface TrackSelection {
}
