/*
 * Sends every touch on the view to a GestureDetector and calls onHold when the detector reports a
 * long press; subclasses supply onHold.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that calls {@link #onHold()} when the view is long pressed.
 */
public abstract class HoldTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public HoldTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouch return true, so the view keeps delivering
                // the gesture and the detector can time the long press.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onHold();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onHold();
}
