package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the answer button: a swipe up calls {@link #onAccept()}, a swipe down
 * {@link #onReject()}. A move shorter than the swipe distance does nothing.
 */
public abstract class AnswerTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_DP = 40;

    private final float swipeDistance;
    private float downY;

    public AnswerTouchListener(Context context) {
        swipeDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getRawY() - downY;
            if (dy <= -swipeDistance) {
                onAccept();
            } else if (dy >= swipeDistance) {
                onReject();
            }
        }
        return true;
    }

    public abstract void onAccept();

    public abstract void onReject();
}
