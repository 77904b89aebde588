/*
 * FrameLayout that lets an optional interceptor see each touch event first. When the interceptor
 * returns true, the event counts as handled and the children never get it.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DispatchEventLayout extends FrameLayout {

    private TouchInterceptor interceptor;

    public DispatchEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptor != null) {
            // Short-circuit: super only runs when intercept returns false.
            return interceptor.intercept(ev) || super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setInterceptor(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public interface TouchInterceptor {
        boolean intercept(MotionEvent event);
    }

}
