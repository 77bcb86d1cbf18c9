// Stand-in for ExoPlayer's elementary stream reader interface (not served).
package unnamed;

/** Reads one elementary stream out of a transport stream's packets and writes it to a track. */
public interface ElementaryStreamReader {

    /** Forgets any partly read data, for a seek. */
    void seek();

    /** Creates the reader's track on the output, with an id from the generator. */
    void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator);

    /** A packet starts; its data is timed from pesTimeUs. */
    void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator);

    /** Reads the packet data from the buffer's position to its limit. */
    void consume(ParsableByteArray data);

    /** The current packet has ended. */
    void packetFinished();
}
