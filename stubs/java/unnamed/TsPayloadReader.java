// Stand-in for ExoPlayer's transport stream payload reader (not served).
package unnamed;

/** Holds the track id generator that readers of a transport stream share. */
public interface TsPayloadReader {

    /** Hands out track ids 0, 1, 2... one per generateNewId. */
    final class TrackIdGenerator {

        private int trackId = -1;

        public void generateNewId() {
            trackId++;
        }

        /** The current id; generateNewId must have run. */
        public int getTrackId() {
            if (trackId < 0) {
                throw new IllegalStateException("generateNewId() not called");
            }
            return trackId;
        }

        /** The current id as a format id. */
        public String getFormatId() {
            return Integer.toString(getTrackId());
        }
    }
}
