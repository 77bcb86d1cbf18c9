// Stand-in for the chart library's scroll position helper (not served).
package unnamed;

/** Positions on a row that may be longer than its view. */
public final class ScrollMath {

    private ScrollMath() {
    }

    /**
     * A row at least as long as its view loops: position is brought into [0, length). The result
     * is returned if it lies within the view, [0, limit], else null.
     */
    public static Float clampPosition(float position, float length, float limit) {
        if (length > 0 && length >= limit) {
            position %= length;
            if (position < 0) {
                position += length;
            }
        }
        return position >= 0 && position <= limit ? position : null;
    }
}
