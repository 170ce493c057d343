package helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * The reader's swipes: a swipe to the left is onSwipeLeft, to the right onSwipeRight (as in
 * common.SwipeTouchListener), and a vertical drag hides the controls when the finger moves up
 * (reading on) and shows them when it moves down.
 */
public abstract class SwipeTouchListener extends common.SwipeTouchListener {

    /** How far a finger must travel up or down, in dp, to hide or show the controls. */
    private static final float CONTROLS_DISTANCE_DP = 24f;

    private final float controlsDistance;
    private float startX, startY;

    public SwipeTouchListener(Context context) {
        super(context);
        controlsDistance = CONTROLS_DISTANCE_DP * density;
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    public abstract void showControls();

    public abstract void hideControls();

    @Override
    public void onNext() {
        onSwipeLeft();
    }

    @Override
    public void onPrev() {
        onSwipeRight();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                if (Math.abs(dy) > controlsDistance && Math.abs(dy) > Math.abs(event.getX() - startX)) {
                    if (dy < 0) {
                        hideControls();
                    } else {
                        showControls();
                    }
                    startX = event.getX();
                    startY = event.getY();
                }
                break;
        }
        return super.onTouch(view, event);
    }
}
