/*
 * Makes the rounded image view square, with a side equal to the smaller of the two sizes the
 * parent offers, and keeps the parent class's rounded drawing.
 */
package com.quaneto.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

public class RoundCornerSquareImageView extends RoundCornerImageView {

    public RoundCornerSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns each spec's size, or 0 for an UNSPECIFIED spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth();
        int childHeight = getMeasuredHeight();
        if (childHeight > childWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        } else {
            if (childHeight < childWidth) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // This last pass uses the width spec for both axes: offered 300x200, the width spec has
        // become exactly 200, so the view measures 200x200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
