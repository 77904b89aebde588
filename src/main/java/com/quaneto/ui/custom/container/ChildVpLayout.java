/*
 * Wrapper around a ViewPager that decides, while intercepting touches, whether its parent may take
 * over a horizontal drag. A finger down blocks the parent. A move frees the parent only at the
 * pager's edges: on the first page with the finger moving right, or on the last page with it
 * moving left. It never intercepts for itself. setViewPager must be called, and the pager must
 * have an adapter, before any move arrives.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ChildVpLayout extends RelativeLayout {

    private ViewPager viewPager;

    /**
     * X of the down event; each move is compared against it, not against the previous move.
     */
    private float lastTouchX;

    public ChildVpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastTouchX != ev.getX()) {
                    // Finger moving left is a swipe toward later pages. Only on the last page does
                    // the parent get the drag; otherwise the block set on down stays.
                    if (lastTouchX > ev.getX()) {
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else if (lastTouchX < ev.getX()) {
                        // Finger moving right: the first page hands the drag to the parent, and
                        // any other page re-blocks it.
                        if (viewPager.getCurrentItem() == 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                } else {
                    // No horizontal change yet: on either edge page the parent may intercept.
                    if (viewPager.getCurrentItem() == 0
                            || (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets every event continue on to the children, the pager included.
        return false;
    }

    public void setViewPager(ViewPager vp) {
        viewPager = vp;
    }

}
