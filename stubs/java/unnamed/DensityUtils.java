// Stand-in for the chart library's density helper (not served).
package unnamed;

import android.content.res.Resources;

/** Converts dp to pixels with the screen's density. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
