/*
 * Lets one subclass be TouchDispatcher's GestureListener, TransformCallback and TouchListener at
 * once, overriding only what it handles.
 */
package com.quaneto.tools.motion;

import android.view.MotionEvent;

/**
 * Empty implementation of every TouchDispatcher callback; subclasses override what they need.
 */
public abstract class GestureAdapter implements GestureListener, TransformCallback, TouchDispatcher.TouchListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // TouchDispatcher calls translate before this, so false still moves the drag but leaves
        // the event unclaimed.
        return false;
    }

    @Override
    public boolean onTapEvent(MotionEvent event, boolean longPress, boolean doubleTap) {
        return false;
    }

    @Override
    public void translate(float dx, float dy) {
    }

    @Override
    public boolean onTouchStart(MotionEvent event) {
        // processTouch ORs this in, so false leaves the down claimed only if the detector claims
        // it.
        return false;
    }

    @Override
    public boolean onTouchEnd(MotionEvent event) {
        return false;
    }
}
