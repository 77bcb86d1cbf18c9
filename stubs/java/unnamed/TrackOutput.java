// Stand-in for ExoPlayer's track output interface (not served).
package unnamed;

/** Receives one track's format and samples. */
public interface TrackOutput {

    /** The track's format. */
    void format(Format format);

    /** Reads length bytes of sample data from data, moving its position past them. */
    void sampleData(ParsableByteArray data, int length);

    /**
     * Ends a sample: the last size bytes of sample data, less offset, make it.
     *
     * @param flags 1 for a key frame
     * @param cryptoData key for an encrypted sample, null for a clear one
     */
    void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] cryptoData);
}
