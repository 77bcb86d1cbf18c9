// Stand-in for the media library's media format (not served).
package unnamed;

import java.util.List;

/** What a track holds: its mime type and, for audio, channels and sample rate. */
public final class Format {

    public final String id;
    public final String sampleMimeType;
    public final String codecs;
    /** -1 when unknown. */
    public final int bitrate;
    public final int maxInputSize;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;
    public final byte[] drmInitData;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
                   int channelCount, int sampleRate, List<byte[]> initializationData,
                   byte[] drmInitData, int selectionFlags, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData;
        this.drmInitData = drmInitData;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int maxInputSize, int channelCount, int sampleRate,
            List<byte[]> initializationData, byte[] drmInitData, int selectionFlags,
            String language) {
        return new Format(id, sampleMimeType, codecs, bitrate, maxInputSize, channelCount,
                sampleRate, initializationData, drmInitData, selectionFlags, language);
    }
}
