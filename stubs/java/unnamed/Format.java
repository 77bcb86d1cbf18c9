// Stand-in for ExoPlayer's media format (not served).
package unnamed;

import java.util.List;

/** What a track holds: the values the readers here pass for an audio track. */
public final class Format {

    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;

    private Format(String sampleMimeType, int channelCount, int sampleRate) {
        this.sampleMimeType = sampleMimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int maxInputSize, int channelCount, int sampleRate,
            List<byte[]> initializationData, byte[] drmInitData, int selectionFlags,
            String language) {
        return new Format(sampleMimeType, channelCount, sampleRate);
    }
}
