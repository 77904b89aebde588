package com.quaneto.tools.motion;

import android.content.Context;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds touch events to a GestureDetector and reports taps, scrolls and flings to a
 * GestureListener, drag movement to a TransformCallback and the start and end of each touch to a
 * TouchListener. Positions are taken in screen (raw) coordinates, so a view that moves with the
 * finger does not distort the movement or the fling velocity.
 */
public final class TouchDispatcher {

    /**
     * How long a tap that the listener used counts as recent.
     */
    private static final long RECENT_TAP_MILLIS = 500;

    private final GestureListener listener;
    private final GestureDetector detector;
    private final Detector callbacks = new Detector();
    private TransformCallback transformCallback;
    private TouchListener touchListener;
    private boolean skipTransform;
    private boolean doubleTapEnabled;
    private MotionEvent lastEvent;
    private long lastTapTime = -RECENT_TAP_MILLIS;

    public TouchDispatcher(Context context, GestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, callbacks);
    }

    public void setTransformCallback(TransformCallback transformCallback) {
        this.transformCallback = transformCallback;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * @param tapKinds true also detects long presses and double taps; false keeps long presses
     *                 from stopping a drag
     */
    public boolean dispatchTouch(MotionEvent event, boolean tapKinds) {
        return processTouch(event, tapKinds, tapKinds, false);
    }

    /**
     * @param longPressEnabled detect long presses; a drag is no longer reported after one
     * @param doubleTapEnabled detect double taps; a plain tap is then reported only once it cannot
     *                         become a double tap
     * @param skipTransform    do not report drag movement to the TransformCallback
     * @return true when a callback used the event; a tap is reported but not claimed
     */
    public boolean processTouch(MotionEvent event, boolean longPressEnabled, boolean doubleTapEnabled, boolean skipTransform) {
        this.skipTransform = skipTransform;
        this.doubleTapEnabled = doubleTapEnabled;
        detector.setIsLongpressEnabled(longPressEnabled);
        detector.setOnDoubleTapListener(doubleTapEnabled ? callbacks : null);
        MotionEvent raw = MotionEvent.obtain(event);
        raw.offsetLocation(event.getRawX() - event.getX(), event.getRawY() - event.getY());
        boolean result = false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && touchListener != null) {
            result = touchListener.onTouchStart(event);
        }
        result |= detector.onTouchEvent(raw);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchListener != null) {
                result |= touchListener.onTouchEnd(event);
            }
            raw.recycle();
            raw = null;
        }
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = raw;
        return result;
    }

    /**
     * The latest event of the touch in progress, in screen coordinates; null when no finger is down.
     */
    public MotionEvent getLastEvent() {
        return lastEvent;
    }

    /**
     * True within 500 ms after a tap that the GestureListener used.
     */
    public boolean wasRecentlyTapped() {
        return SystemClock.uptimeMillis() - lastTapTime < RECENT_TAP_MILLIS;
    }

    private boolean tap(MotionEvent event, boolean longPress, boolean doubleTap) {
        boolean used = listener.onTapEvent(event, longPress, doubleTap);
        if (used) {
            lastTapTime = SystemClock.uptimeMillis();
        }
        return used;
    }

    /**
     * The start and end of each touch.
     */
    public interface TouchListener {

        boolean onTouchStart(MotionEvent event);

        /**
         * Called on the up or cancel event.
         */
        boolean onTouchEnd(MotionEvent event);
    }

    private final class Detector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With double taps detected, plain taps come through onSingleTapConfirmed instead. A
            // tap is reported but never claims the gesture, so the view under it still gets it.
            if (!doubleTapEnabled) tap(e, false, false);
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return tap(e, false, false);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return tap(e, false, true);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            tap(e, true, false);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first call also covers the touch slop, so the drag follows the finger from the
            // down point.
            if (transformCallback != null && !skipTransform) {
                transformCallback.translate(-distanceX, -distanceY);
            }
            return listener.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return listener.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
