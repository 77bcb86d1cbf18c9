/*
 * Robolectric tests of several classes in package unnamed: an MPEG audio reader fed through a
 * recording TrackOutput, a gesture chart driven by synthetic touches, a data-source provider and a
 * Parcelable state. The two MPEG tests share the times, formats and out fields that reader() wires
 * into its track. Each builds one reader, feeds it byte ranges made by bytes(), and then checks
 * the timestamps, formats and bytes it emitted.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private final List<Long> times = new ArrayList<>();
    private final List<Format> formats = new ArrayList<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** One MPEG-1 Layer III frame, 128 kbit/s, 44.1 kHz, stereo: 417 bytes. */
    private static byte[] frame() {
        // Worked size: 144 × 128 000 / 44 100 = 417.96, so an unpadded frame is 417 bytes;
        // everything after the 3-byte header stays zero.
        byte[] f = new byte[417];
        f[0] = (byte) 0xFF; f[1] = (byte) 0xFB; f[2] = (byte) 0x90;
        // A nonzero last byte, so a sample cut short or shifted by one would fail the byte
        // comparison.
        f[416] = 7;
        return f;
    }

    private MpegAudioReader reader() {
        TrackOutput track = new TrackOutput() {
            public void format(Format format) { formats.add(format); }
            public void sampleData(ParsableByteArray data, int length) {
                out.write(data.data, data.getPosition(), length);
                data.setPosition(data.getPosition() + length);
            }
            public void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] c) {
                times.add(timeUs);
                assertEquals(417, size);
            }
        };
        MpegAudioReader reader = new MpegAudioReader();
        reader.createTracks((id, type) -> track, new TsPayloadReader.TrackIdGenerator());
        // Starts a packet at time 0, which is why the first sample's timestamp is 0.
        reader.packetStarted(0, true);
        return reader;
    }

    private static ParsableByteArray bytes(byte[] all, int from, int to) {
        ParsableByteArray a = new ParsableByteArray(to - from);
        System.arraycopy(all, from, a.data, 0, to - from);
        return a;
    }

    @Test
    public void mpegFramesSplitAcrossBuffersBecomeSamples() {
        byte[] s = new byte[834];
        System.arraycopy(frame(), 0, s, 0, 417);
        System.arraycopy(frame(), 0, s, 417, 417);
        MpegAudioReader reader = reader();
        reader.consume(bytes(s, 0, 418)); // ends inside the second frame's sync word
        // Bytes 418 and 419 finish the header, and the last call brings the remaining 414 bytes.
        reader.consume(bytes(s, 418, 420));
        reader.consume(bytes(s, 420, 834));
        // Second timestamp: a Layer III frame holds 1152 samples, and 1152 / 44 100 s = 26 122.4
        // µs, giving 26122.
        assertEquals(List.of(0L, 26122L), times);
        assertEquals(1, formats.size());
        assertEquals("audio/mpeg", formats.get(0).sampleMimeType);
        assertEquals(2, formats.get(0).channelCount);
        assertEquals(44100, formats.get(0).sampleRate);
        assertArrayEquals(s, out.toByteArray());
    }

    @Test
    public void invalidMpegHeaderIsSkippedToTheNextSync() {
        byte[] s = new byte[424];
        s[0] = (byte) 0xFF; s[1] = (byte) 0xE0; // sync bits but layer 0: invalid
        System.arraycopy(frame(), 0, s, 7, 417);
        reader().consume(bytes(s, 0, 424));
        // One sample at time 0: the 7 bytes ahead of the valid frame (bad header and zeros) are
        // dropped, not emitted.
        assertEquals(List.of(0L), times);
        assertArrayEquals(frame(), out.toByteArray());
    }

    static class Chart extends GestureSelectorChart<Integer> {
        int[] reported;
        Chart() { super(RuntimeEnvironment.getApplication(), null, 0); }
        @Override public void onSelectionChanged(int[] selection) { reported = selection.clone(); }
    }

    private static void touch(View v, int action, float x) {
        // A single-pointer event at height 50, the middle of the 100-pixel view, with event time
        // 10 after down time 0.
        MotionEvent e = MotionEvent.obtain(0, 10, action, x, 50, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void chartSelectsByTapAndScrollAndReportsOnRelease() {
        Chart chart = new Chart();
        chart.setData(new Integer[][] {{0, 1, 2, 3, 4}}, new String[] {"Row"}, new int[] {0}, false);
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1000, 100);
        chart.draw(new Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)));
        // Touch positions below are offsets from the centre (500) in multiples of pitch, item
        // width plus margin, so they hold whatever width the chart chose.
        float pitch = chart.itemWidth + chart.margins[2];

        touch(chart, MotionEvent.ACTION_DOWN, 500 - 2 * pitch); // left of the first item
        touch(chart, MotionEvent.ACTION_UP, 500 - 2 * pitch);
        // The tap left of item 0 leaves the selection at 0; a tap two pitches right of centre
        // selects item 2 and reports it on release.
        assertEquals(0, chart.getSelection(0));
        touch(chart, MotionEvent.ACTION_DOWN, 500 + 2 * pitch);
        touch(chart, MotionEvent.ACTION_UP, 500 + 2 * pitch);
        assertArrayEquals(new int[] {2}, chart.reported);

        touch(chart, MotionEvent.ACTION_DOWN, 700);
        touch(chart, MotionEvent.ACTION_MOVE, 700 - 4 * pitch); // drag left: later items
        // Dragging four pitches left from selection 2 would reach 6, past the last of the 5 items,
        // and the expected selection is 4; the report still shows 2 until the finger lifts.
        assertEquals(4, chart.getSelection(0));
        assertArrayEquals(new int[] {2}, chart.reported);
        touch(chart, MotionEvent.ACTION_UP, 700 - 4 * pitch);
        assertArrayEquals(new int[] {4}, chart.reported);
    }

    @Test
    public void singleSourceProviderHandsOutFactorySources() {
        List<DataSource> made = new ArrayList<>();
        SingleSourceProvider provider = new SingleSourceProvider(() -> {
            DataSource d = new DataSource() { };
            made.add(d);
            return d;
        });
        // Each call builds a new source through the factory, whatever the index passed (0, then
        // 3).
        assertSame(provider.createDataSource(0), made.get(0));
        assertSame(provider.createDataSource(3), made.get(1));
    }

    @Test
    public void savedStateSurvivesAParcel() {
        Parcel p = Parcel.obtain();
        p.writeParcelable(new SavedState(), 0);
        // Rewinds so the read starts where the write began.
        p.setDataPosition(0);
        assertTrue(p.readParcelable(SavedState.class.getClassLoader()) instanceof SavedState);
        p.recycle();
    }
}
