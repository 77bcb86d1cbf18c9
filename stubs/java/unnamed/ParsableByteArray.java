// Stand-in for ExoPlayer's parsable byte array (not served).
package unnamed;

/** A byte array with a read position and a limit. */
public final class ParsableByteArray {

    public final byte[] data;
    private int position;

    /** An array of the given length, all of it readable. */
    public ParsableByteArray(int length) {
        data = new byte[length];
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > data.length) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + data.length);
        }
        this.position = position;
    }

    public int limit() {
        return data.length;
    }

    public int bytesLeft() {
        return data.length - position;
    }

    /** Copies length bytes from the position into buffer at offset and moves past them. */
    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    /** Reads four bytes as a big-endian int. */
    public int readInt() {
        int value = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16
                | (data[position + 2] & 0xFF) << 8 | (data[position + 3] & 0xFF);
        position += 4;
        return value;
    }
}
