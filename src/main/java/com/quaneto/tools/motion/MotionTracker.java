package com.quaneto.tools.motion;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Decides the direction of a touch once the finger has moved past the touch slop, by the larger
 * of the horizontal and vertical distances from the down point. The direction holds until the
 * next down, so it is still readable on the up event. Screen (raw) coordinates are used, so a
 * view that moves with the finger does not change the result.
 */
public final class MotionTracker {

    private final int touchSlop;
    private float downX, downY;
    private MotionState state = MotionState.NONE;

    public MotionTracker(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void updateState(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                state = MotionState.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == MotionState.NONE) {
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            state = dx > 0 ? MotionState.MOVE_R : MotionState.MOVE_L;
                        } else {
                            state = dy > 0 ? MotionState.MOVE_D : MotionState.MOVE_U;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public MotionState getState() {
        return state;
    }
}
