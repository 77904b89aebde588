package com.quaneto.ui.custom.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.checked.AutoCheckable;

/**
 * RelativeLayout with a checked state, corner clipping through CornerClipper and an animated
 * border through RotateAnimator, like the other Super* layouts.
 */
public class SuperRelativeLayout extends RelativeLayout implements AutoCheckable, CornerClipper.ClipTarget {

    private CornerClipper shapeHelper = new CornerClipper(this);
    private RotateAnimator borderAnimator = new RotateAnimator(this, false);
    private boolean autoCheck = true;
    private boolean checked;

    public SuperRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperRelativeLayout);
        // Same indices as the other Super* styleables; the helper reads its attributes from the
        // same array, so it runs before recycle.
        autoCheck = typedArray.getBoolean(2, autoCheck);
        checked = typedArray.getBoolean(3, checked);
        shapeHelper.readAttributes(typedArray);
        typedArray.recycle();
        // Without this, a ViewGroup skips its own drawing pass.
        setWillNotDraw(false);
    }

    @Override
    public void setMeasuredSize(int width, int height) {
        // RelativeLayout's own measuring, bypassing the override below.
        super.onMeasure(width, height);
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        shapeHelper.drawClipped(canvas);
        borderAnimator.draw(canvas);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        shapeHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        borderAnimator.onVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        // The toggle runs before super.performClick, so click listeners see the new state.
        if (autoCheck) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
