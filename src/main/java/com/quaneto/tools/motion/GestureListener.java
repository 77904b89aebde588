package com.quaneto.tools.motion;

import android.view.MotionEvent;

/**
 * Gestures reported by TouchDispatcher. A true result means the gesture was used.
 */
public interface GestureListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /**
     * @param distanceX distance moved since the last call, old minus new, as in GestureDetector
     */
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * A tap. Both flags false is a plain tap.
     *
     * @param longPress the finger was held (reported only when long presses are detected)
     * @param doubleTap the second tap of a double tap (reported only when double taps are detected)
     */
    boolean onTapEvent(MotionEvent event, boolean longPress, boolean doubleTap);
}
