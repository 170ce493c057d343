package common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells horizontal swipes over a list or grid: a swipe to the left is onNext, a swipe to the right
 * onPrev. Other touches go on to the view, so it still scrolls and takes taps; a swipe's own
 * release reaches the view as a cancel, so it is not taken for a tap on a row as well.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    /** How far a finger must travel sideways, in dp, to make a swipe. */
    private static final float SWIPE_DISTANCE_DP = 80f;

    protected final float density;
    private final float swipeDistance;
    private float downX, downY;

    public SwipeTouchListener(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        swipeDistance = SWIPE_DISTANCE_DP * density;
    }

    /** A swipe to the right. */
    public abstract void onPrev();

    /** A swipe to the left. */
    public abstract void onNext();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > swipeDistance) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                    if (dx < 0) {
                        onNext();
                    } else {
                        onPrev();
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
