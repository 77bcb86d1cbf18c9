// Stand-in for the chart library's base chart view (not served).
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/** A view showing rows of values, each row with a label; subclasses draw it. */
public abstract class ChartBase<T> extends View {

    /** data[row][item]; each item is shown by its toString(). */
    public T[][] data;
    public String[] labels;
    /** 0 draws dots, 1 draws bars. */
    public int style;
    public int accentColor = 0xFFFF4081;
    public int barColor = 0x66FF4081;
    public int dotColor = Color.DKGRAY;
    public int selectedDotColor = Color.WHITE;
    /**
     * In pixels: [1] gap between drawn items, [2] gap between items for touches, [3] inset of a
     * dot in its row, [4] taken off the item width, [5] left margin of the labels.
     */
    public int[] margins;
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint evenRowPaint = new Paint();
    public final Paint oddRowPaint = new Paint();

    @SuppressWarnings("unchecked")
    public ChartBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        data = (T[][]) new Object[0][];
        labels = new String[0];
        margins = new int[] {DensityUtils.dpToPx(8), DensityUtils.dpToPx(4),
                DensityUtils.dpToPx(4), DensityUtils.dpToPx(6), DensityUtils.dpToPx(8),
                DensityUtils.dpToPx(16)};
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextSize(DensityUtils.dpToPx(14));
        valuePaint.setTextSize(DensityUtils.dpToPx(14));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setColor(accentColor);
        evenRowPaint.setColor(Color.WHITE);
        oddRowPaint.setColor(0xFFEEEEEE);
    }

    /**
     * Shows data, one row per label.
     *
     * @param startValues the selected item of each row
     * @param animated whether the subclass animates to the start values
     */
    public void setData(T[][] data, String[] labels, int[] startValues, boolean animated) {
        this.data = data;
        this.labels = labels;
        requestLayout();
        invalidate();
    }

    /** Selects item newSelection of row index. */
    public abstract void setSelection(int index, int newSelection, boolean animated);
}
