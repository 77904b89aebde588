/*
 * ConstraintLayout that lets outside code hook into touch handling. A dispatch listener can stop
 * an event before it reaches the children. A touch listener sees the events the layout handles
 * itself, and it can consume them before the base handling runs.
 */
package com.jalrodex.kdz.ui.music.clip;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TouchConstraintLayout extends ConstraintLayout {

    protected List<TouchEventListener> touchListeners = new ArrayList<>();
    protected List<DispatchTouchListener> dispatchListeners = new ArrayList<>();

    public TouchConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addDispatchListener(DispatchTouchListener dispatchTouchListener) {
        // Clears first, so each call replaces the earlier listener and the list never holds more
        // than one.
        dispatchListeners.clear();
        dispatchListeners.add(dispatchTouchListener);
    }

    public void addTouchListener(TouchEventListener touchEventListener) {
        // Same replace-on-add rule as the dispatch listener: a second call drops the first
        // listener.
        touchListeners.clear();
        touchListeners.add(touchEventListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (DispatchTouchListener listener : dispatchListeners) {
            // A false answer ends dispatch here and reports the event unhandled, so neither the
            // children nor onTouchEvent see it.
            if (!listener.intercept(ev)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (TouchEventListener listener : touchListeners) {
            // A true answer marks the event handled and skips the base class's touch handling.
            if (listener.consume(event)) {
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    public interface TouchEventListener {
        boolean consume(MotionEvent event);
    }

    public interface DispatchTouchListener {
        boolean intercept(MotionEvent ev);
    }

}
