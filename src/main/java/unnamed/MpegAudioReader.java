package unnamed;

/**
 * Parses a continuous MPEG Audio byte stream and extracts individual frames.
 */
public final class MpegAudioReader implements ElementaryStreamReader {

    /**
     * consume() cycles through these states in order; each handler either completes its step or
     * uses up the buffer.
     */
    private static final int STATE_FINDING_HEADER = 0;
    private static final int STATE_READING_HEADER = 1;
    private static final int STATE_READING_FRAME = 2;

    public final ParsableByteArray headerScratch;
    public final MpegAudioHeader header;
    public final String language;

    public String formatId;
    public int state;
    public int frameBytesRead;
    public boolean formatWritten;
    public boolean syncPending;
    public TrackOutput trackOutput;

    // Used when parsing the header.
    public long frameDurationUs;
    public int frameSize;

    // Used when reading the samples.
    public long timeUs;

    public MpegAudioReader() {
        this(null);
    }

    public MpegAudioReader(String language) {
        state = STATE_FINDING_HEADER;
        // The first byte of an MPEG Audio frame header is always 0xFF.
        headerScratch = new ParsableByteArray(4);
        // The sync search consumes the 0xFF without copying it, so byte 0 is set once here and the
        // search never overwrites it.
        headerScratch.data[0] = (byte) 0xFF;
        header = new MpegAudioHeader();
        this.language = language;
    }

    @Override
    public void seek() {
        // Clearing syncPending stops a 0xFF read before the seek from pairing with a byte read
        // after it. formatWritten is kept, so the format is not sent again.
        state = STATE_FINDING_HEADER;
        frameBytesRead = 0;
        syncPending = false;
    }

    @Override
    public void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator) {
        // generateNewId must run first, because the format id and track id read below come from
        // it.
        idGenerator.generateNewId();
        formatId = idGenerator.getFormatId();
        trackOutput = extractorOutput.track(idGenerator.getTrackId(), 1);
    }

    @Override
    public void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator) {
        // Frames in this packet are timed from here; readFrameBody adds one frame duration per
        // frame.
        timeUs = pesTimeUs;
    }

    @Override
    public void consume(ParsableByteArray data) {
        // Each pass either advances the state or empties the buffer, so the loop always ends.
        while (data.bytesLeft() > 0) {
            switch (state) {
                case STATE_FINDING_HEADER:
                    findHeaderSync(data);
                    break;
                case STATE_READING_HEADER:
                    readHeader(data);
                    break;
                case STATE_READING_FRAME:
                    readFrameBody(data);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    @Override
    public void packetFinished() {
        // Do nothing
    }

    /**
     * Attempts to locate the start of the next frame.
     *
     * <p>If a frame is located then {@link #state} is updated and the reader's read position is
     * advanced to the byte following the second byte of the header. If a frame is not located then
     * the reader's read position is advanced to the end of {@code pesBuffer} and {@link #state}
     * remains unchanged.
     *
     * @param pesBuffer The buffer whose read position should be advanced.
     */
    public final void findHeaderSync(ParsableByteArray pesBuffer) {
        final byte[] data = pesBuffer.data;
        int startOffset = pesBuffer.getPosition();
        final int endOffset = pesBuffer.limit();
        for (int i = startOffset; i < endOffset; i++) {
            // A sync word is 0xFF followed by a byte whose top three bits are set. syncPending
            // carries a trailing 0xFF across calls, so a sync word split between buffers is still
            // found.
            final boolean byteIsFF = (data[i] & 0xFF) == 0xFF;
            boolean foundSyncBits = syncPending && (data[i] & 0xE0) == 0xE0;
            syncPending = byteIsFF;
            if (foundSyncBits) {
                // Advance to the next state.
                pesBuffer.setPosition(i + 1);
                syncPending = false;
                headerScratch.data[1] = data[i];
                // Bytes 0 and 1 of the header are already in headerScratch, so two of the four are
                // counted.
                frameBytesRead = 2;
                state = STATE_READING_HEADER;
                return;
            }
        }
        pesBuffer.setPosition(endOffset);
    }

    /**
     * Attempts to read the next four bytes as an MPEG Audio frame header.
     *
     * <p>If the frame header is read then {@link #state} is updated and the reader's read position
     * is advanced to the byte following the header. If the header is not yet complete then the read
     * position is advanced to the end of {@code pesBuffer} and {@link #state} remains unchanged.
     *
     * @param pesBuffer The buffer whose read position should be advanced.
     */
    public final void readHeader(ParsableByteArray pesBuffer) {
        // Header bytes may arrive split across calls; frameBytesRead says where in headerScratch
        // to resume.
        int bytesToRead = Math.min(pesBuffer.bytesLeft(), 4 - frameBytesRead);
        pesBuffer.readBytes(headerScratch.data, frameBytesRead, bytesToRead);
        frameBytesRead += bytesToRead;
        if (frameBytesRead < 4) {
            // We haven't read the whole header yet.
            return;
        }

        headerScratch.setPosition(0);
        if (!MpegAudioHeader.populateHeader(headerScratch.readInt(), header)) {
            // The header is invalid, so search for the next sync word.
            frameBytesRead = 0;
            state = STATE_FINDING_HEADER;
            return;
        }

        // frameSize includes the four header bytes, since readFrameBody keeps counting from
        // frameBytesRead 4.
        frameSize = header.frameSize;
        if (!formatWritten) {
            // Duration is fixed from the first valid header only. For example, 1152 samples at
            // 44100 Hz gives 1152000000 / 44100 = 26122 us, truncated.
            frameDurationUs =
                    (header.samplesPerFrame * 1000000L)
                            / header.sampleRate;
            Format format = Format.createAudioSampleFormat(formatId, header.mimeType,  null,
                    -1,  4096, header.channels, header.sampleRate, null,
                    null,  0, language);
            trackOutput.format(format);
            formatWritten = true;
        }

        // Output the header as the start of the sample.
        headerScratch.setPosition(0);
        // The header goes out before the body, so each sample holds a whole frame.
        trackOutput.sampleData(headerScratch,  4);
        state = STATE_READING_FRAME;
    }

    /**
     * Attempts to read the remainder of the current frame.
     *
     * <p>If the frame is read then {@link #state} is updated and the reader's read position is
     * advanced to the byte following the frame. If the frame is not read then the read position is
     * advanced to the end of {@code pesBuffer} and {@link #state} remains unchanged.
     *
     * @param pesBuffer The buffer whose read position should be advanced.
     */
    public final void readFrameBody(ParsableByteArray pesBuffer) {
        int bytesToRead = Math.min(pesBuffer.bytesLeft(), frameSize - frameBytesRead);
        trackOutput.sampleData(pesBuffer, bytesToRead);
        frameBytesRead += bytesToRead;
        if (frameBytesRead < frameSize) {
            // We haven't read the whole frame yet.
            return;
        }

        trackOutput.sampleMetadata(timeUs,  1, frameSize,  0, null);
        // Truncated durations add up until the next packetStarted resets timeUs.
        timeUs += frameDurationUs;

        // Advance to the next state.
        frameBytesRead = 0;
        state = STATE_FINDING_HEADER;
    }
}
