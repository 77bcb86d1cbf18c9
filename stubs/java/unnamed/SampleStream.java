// Stand-in for ExoPlayer's sample stream interface (not served).
package unnamed;

/** A stream of samples of one selected track. */
public interface SampleStream {
}
