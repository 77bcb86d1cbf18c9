// Stand-in for ExoPlayer's MPEG audio frame header (not served).
package unnamed;

/** The values of one MPEG audio frame header (MPEG-1, 2 and 2.5; Layers I, II and III). */
public final class MpegAudioHeader {

    private static final String[] MIME_TYPES = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};
    // Sample rates of MPEG-1 by index; MPEG-2 halves them, MPEG-2.5 quarters them.
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    // Bitrates in kbit/s for bitrate indices 1..14.
    private static final int[] BITRATES_V1_L1 =
            {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448};
    private static final int[] BITRATES_V1_L2 =
            {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384};
    private static final int[] BITRATES_V1_L3 =
            {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2_L1 =
            {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256};
    private static final int[] BITRATES_V2_L23 =
            {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Frame size in bytes, header included. */
    public int frameSize;
    public int samplesPerFrame;
    public int sampleRate;
    public int channels;
    public String mimeType;

    /**
     * Decodes the four header bytes in headerData into header.
     *
     * @return false, leaving header unchanged, if headerData is not a valid header (no sync word,
     *     reserved version, layer or sample rate, free or bad bitrate).
     */
    public static boolean populateHeader(int headerData, MpegAudioHeader header) {
        if ((headerData & 0xFFE00000) != 0xFFE00000) {
            return false;
        }
        int version = (headerData >>> 19) & 3; // 0: MPEG-2.5, 1: reserved, 2: MPEG-2, 3: MPEG-1
        int layerBits = (headerData >>> 17) & 3; // 1: Layer III, 2: Layer II, 3: Layer I
        int bitrateIndex = (headerData >>> 12) & 0xF;
        int sampleRateIndex = (headerData >>> 10) & 3;
        if (version == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15
                || sampleRateIndex == 3) {
            return false;
        }
        int layer = 4 - layerBits;
        boolean mpeg1 = version == 3;
        int sampleRate = SAMPLE_RATES[sampleRateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
        int[] bitrates = mpeg1
                ? (layer == 1 ? BITRATES_V1_L1 : layer == 2 ? BITRATES_V1_L2 : BITRATES_V1_L3)
                : (layer == 1 ? BITRATES_V2_L1 : BITRATES_V2_L23);
        int bitrate = bitrates[bitrateIndex - 1] * 1000;
        int padding = (headerData >>> 9) & 1;

        if (layer == 1) {
            // Layer I counts in four-byte slots.
            header.samplesPerFrame = 384;
            header.frameSize = (12 * bitrate / sampleRate + padding) * 4;
        } else {
            header.samplesPerFrame = layer == 3 && !mpeg1 ? 576 : 1152;
            header.frameSize = header.samplesPerFrame / 8 * bitrate / sampleRate + padding;
        }
        header.sampleRate = sampleRate;
        header.channels = ((headerData >>> 6) & 3) == 3 ? 1 : 2;
        header.mimeType = MIME_TYPES[layer - 1];
        return true;
    }
}
