// Stand-in for ExoPlayer's seek parameters (not served).
package unnamed;

/** How a seek position may be adjusted. */
public final class SeekParameters {
}
