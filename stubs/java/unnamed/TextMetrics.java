// Stand-in for the chart library's text measuring helper (not served).
package unnamed;

import android.graphics.Paint;

/** Text widths in whole pixels. */
public final class TextMetrics {

    private TextMetrics() {
    }

    public static int measureWidth(String text, Paint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /** The widest toString() of all items. */
    public static int maxTextWidth(Object[][] items, Paint paint) {
        int max = 0;
        for (Object[] row : items) {
            for (Object item : row) {
                max = Math.max(max, measureWidth(String.valueOf(item), paint));
            }
        }
        return max;
    }
}
