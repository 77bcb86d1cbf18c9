package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class GestureSelectorChart<T> extends ChartBase<T>
        implements GestureDetector.OnGestureListener, View.OnTouchListener {

    public GestureDetector gestureDetector;
    public boolean userScrolling;
    /**
     * Offsets are in item units and may be fractional, not pixels. For example, 2.5 centres the
     * point halfway between items 2 and 3.
     */
    public float[] displayOffsets; //Element offsets we set so that the selected element is centered
    public float[][] itemAlphas; //On/off color rates for each element animations
    public int itemWidth;
    public int[] selectedIndices;
    public boolean wasAnimating = true;

    public GestureSelectorChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, this);

        setFocusable(true);
        setClickable(true);
        setOnTouchListener(this);
    }

    @Override
    public void setData(T[][] data, String[] labels, int[] startValues, boolean animated) {
        super.setData(data, labels, startValues, animated);
        // This keeps a reference to the caller's startValues array, so later selection changes
        // write into that same array.
        selectedIndices = startValues;

        displayOffsets = new float[startValues.length];
        itemAlphas = new float[data.length][];
        for (int i = 0; i < data.length; i++) {
            itemAlphas[i] = new float[data[i].length];
        }
        // When animated, offsets start at 0 and ease toward the start values in drawRow.
        if (!animated) {
            for (int i = 0; i < data.length; i++) {
                displayOffsets[i] = startValues[i];
            }
        }

        postInvalidate();
    }

    /**
     * Set the value of the selected item
     * @param index Index of the target row
     * @param newSelection Index of the target item in the row
     * @param animated Animate any changes
     */
    @Override
    public void setSelection(int index, int newSelection, boolean animated) {
        selectedIndices[index] = newSelection;
        if (!animated) {
            displayOffsets[index] = newSelection;
        }
        postInvalidate();
    }

    /**
     * Draw the selector row at this location
     * @param canvas Canvas to draw on
     * @param index Data index for this row
     * @param labelString Label text for this row
     * @param backgroundPaint Bg color paint for this row
     * @param itemWidth Item width used to space the elements of the row
     * @param rowTop Top position for this row
     * @param rowBottom Bottom position for this row
     * @return If there is a need for re-drawing
     */
    public final boolean drawRow(Canvas canvas, int index, String labelString, Paint backgroundPaint,
                                 int itemWidth, int rowTop, int rowBottom) {

        //The vertical margin of text from its boundaries to center it
        int verticalTextMargin = -(int) (labelPaint.descent() + labelPaint.ascent()) / 2;
        // This row's own label width, used only for the left-side text fade; the item spacing
        // comes from itemWidth.
        int labelWidth = TextMetrics.measureWidth(labelString, labelPaint);

        //Style 0 draws dots, style 1 draws bars
        canvas.drawRect(0, rowTop,
                canvas.getWidth(), rowBottom,
                style == 1 ? backgroundPaint : evenRowPaint);

        //Draw the elements
        for (int i = 0; i < data[index].length; i++) {

            //Find local draw position using the middle of the screen, display offset and item margin
            float centerOffset = canvas.getWidth() / 2
                    + (i - displayOffsets[index]) * (itemWidth + margins[1]);

            // A null position means the item falls outside the visible area and is not drawn.
            Float itemLocalX = ScrollMath.clampPosition(centerOffset,
                    (itemWidth + margins[1]) * data[index].length, canvas.getWidth());
            //Should we draw?
            if (itemLocalX != null) {
                //Animation value implementation
                fillPaint.setAlpha((int) (itemAlphas[index][i]
                        * Color.alpha(style == 0 ? accentColor : barColor)));

                if (style == 0) {
                    canvas.drawCircle(itemLocalX, (rowTop + rowBottom)/2,
                            ((rowBottom - rowTop)/2 - margins[3]) * itemAlphas[index][i],
                            fillPaint);
                }
                else if (style == 1) {
                    canvas.drawRect(itemLocalX - itemWidth / 2 - margins[1], rowTop,
                            itemLocalX + itemWidth / 2 + margins[1], rowBottom,
                            fillPaint);
                }

                valuePaint.setColor(selectedIndices[index] == i
                        ? (style == 0 ? selectedDotColor : accentColor)
                        : dotColor);
                //Fade the value texts out near the sides
                valuePaint.setAlpha((int) (Math.abs(
                        (itemLocalX
                                - (itemLocalX > canvas.getWidth() / 2
                                ? canvas.getWidth()
                                : itemLocalX < margins[5] + labelWidth
                                    ? (itemLocalX > labelWidth
                                        ? (itemLocalX * (itemLocalX - labelWidth)/margins[5])
                                        : itemLocalX)
                                    : 0)
                        ) / (canvas.getWidth() / 2)) * valuePaint.getAlpha()));
                canvas.drawText(data[index][i].toString(),
                        itemLocalX,
                        (rowTop + rowBottom) / 2 + verticalTextMargin,
                        valuePaint);
            }
            // Eases each item's alpha one fifth of the way toward 1 if selected, else toward 0,
            // once per frame: 0 becomes 0.2, then 0.36, then 0.488. It runs even for items clamped
            // off-screen, so they are settled when they scroll back in.
            itemAlphas[index][i] = (4 * itemAlphas[index][i] + (selectedIndices[index] == i ? 1 : 0)) / 5;
        }
        canvas.drawText(labelString,
                margins[5], (rowTop + rowBottom)/2 + verticalTextMargin,
                labelPaint);

        if (!userScrolling) {
            //Ease the display offset toward the selected index
            float newDisplayOffset = (displayOffsets[index] * 7 + selectedIndices[index]) / 8;

            // Easing continues only while the remaining gap, converted to pixels, truncates to at
            // least 1. Below that, the branch below snaps to the exact index and asks for one more
            // frame.
            if ((int)Math.abs((newDisplayOffset - selectedIndices[index])
                    * (itemWidth + margins[2])) > 0) {
                displayOffsets[index] = newDisplayOffset;
                return true;
            }
            //If it was already being animated, run an extra invalidation to stop it
            else if (displayOffsets[index] != selectedIndices[index]) {
                displayOffsets[index] = selectedIndices[index];
                return true;
            }
        }
        return false;
    }

    /**
     * Value of the selected element in the selector
     * @param row Row in the graph
     * @return Index of the selected value of the graph
     */
    public int getSelection(int row) {
        return selectedIndices[row];
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Gesture handlers also read this item width, so taps and scrolls use the value
        // from the most recent draw.
        itemWidth = Math.max(canvas.getHeight()/2, TextMetrics.maxTextWidth(data, labelPaint))
                - margins[4];
        int rowHeight = canvas.getHeight() / data.length;

        boolean needsAnotherDraw = false;

        for (int i = 0; i < data.length; i++) {

            String labelString = labels[i];
            Paint backgroundPaint = i % 2 == 0 ? evenRowPaint : oddRowPaint;

            boolean thisDraw = drawRow(canvas, i, labelString, backgroundPaint, itemWidth,
                    i * rowHeight, (i + 1) * rowHeight);
            needsAnotherDraw = thisDraw || needsAnotherDraw;
        }

        //Redraw once more after the animation has settled
        if (wasAnimating || needsAnotherDraw) {
            postInvalidate();
        }
        wasAnimating = needsAnotherDraw;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Unless the height is exact, use a fixed DP height per row
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
                    ? MeasureSpec.getSize(heightMeasureSpec)
                    : data.length * DensityUtils.dpToPx(56.0F));
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        //Check which row was hit
        int index = (int)(e.getY() / (getHeight() / data.length));
        // Integer division of the height can leave a few leftover pixels below the last row. Taps
        // there would compute index data.length, so it is clamped to the last row.
        index = Math.min(index, data.length - 1);

        //Find drawing positions
        float tapOffset = ((e.getX() - getWidth() / 2) / (itemWidth + margins[2]));
        Float newPosition = displayOffsets[index] + tapOffset;

        //Clamp value
        if ((itemWidth + margins[2]) * (data[index].length) > getWidth()) {
            newPosition = ScrollMath.clampPosition(displayOffsets[index]
                    + (e.getX() - getWidth() / 2)
                    / (itemWidth + margins[2]),
                    data[index].length, data[index].length);
        } else if (!(newPosition >= 0) || !(newPosition <= data[index].length - 1)) {
            newPosition = null;
        }

        if (newPosition != null && selectedIndices[index] != Math.round(newPosition)) {
            selectedIndices[index] = Math.round(newPosition);

            //Re-align scroll so the tapped position stays under the touch
            displayOffsets[index] = selectedIndices[index] - tapOffset;

            userScrolling = false;

            postInvalidate();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        int index = (int)(e1.getY() / (getHeight() / data.length));
        index = Math.min(index, data.length - 1);

        // GestureDetector gives distanceX as previous minus current X, so dragging left raises the
        // offset.
        Float newPosition = displayOffsets[index] + distanceX / (itemWidth + margins[2]);

        //Clamp value
        if ((itemWidth + margins[2]) * (data[index].length) > getWidth()) {
            newPosition = ScrollMath.clampPosition(displayOffsets[index]
                    + (distanceX) / (itemWidth + margins[2]),
                    data[index].length, data[index].length);
        } else if (!(newPosition >= 0) || !(newPosition <= data[index].length - 1)) {
            newPosition = null;
        }

        if (newPosition != null) {
            displayOffsets[index] = newPosition;
            // The selection follows the nearest item during the drag. Listeners are notified only
            // on release in onTouch.
            selectedIndices[index] = Math.round(newPosition);
            userScrolling = true;

            postInvalidate();
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's return value is ignored; gesture callbacks act through side effects only.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            userScrolling = false;
            // This fires on every release or cancel, even when the selection did not change.
            onSelectionChanged(selectedIndices);
            postInvalidate();
        }
        return false;
    }

    public abstract void onSelectionChanged(int[] selection);
}
