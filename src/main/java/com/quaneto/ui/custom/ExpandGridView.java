package com.quaneto.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExpandGridView extends EnhanceGridView {

    public ExpandGridView(Context context, AttributeSet attrs2) {
        super(context, attrs2);
    }

    /**
     * Consumes move events instead of dispatching them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events end here, so children and the grid's own scrolling never see a drag.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Measures with an unbounded height so that every row is shown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's size bits hold. With AT_MOST,
        // the grid grows to the full height of all its rows.
        int p = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, p);
    }
}
