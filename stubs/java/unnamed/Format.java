// Stand-in for the media library's media format (not served).
package unnamed;

import java.util.List;

/** What a track holds; no reader here looks inside it, so it keeps none of the values. */
public final class Format {

    private Format() {
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int maxInputSize, int channelCount, int sampleRate,
            List<byte[]> initializationData, byte[] drmInitData, int selectionFlags,
            String language) {
        return new Format();
    }
}
