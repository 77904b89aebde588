/*
 * ConstraintLayout that hands its measuring and drawing to a CornerClipper helper and draws a
 * RotateAnimator over the result; it also carries a checked state like the other auto-checkable
 * views. The clipper calls back through the ClipTarget methods: setMeasuredSize runs
 * ConstraintLayout's own measure and drawContent its own draw. Corner radius and aspect ratio
 * settings go to the clipper. Direction, duration, step angle, step interval and smoothness go to
 * the animator.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.checked.AutoCheckable;

public class SuperConstraintLayout extends ConstraintLayout implements AutoCheckable, CornerClipper.ClipTarget {

    private RotateAnimator borderAnimator;

    private CornerClipper shapeHelper;

    private boolean autoCheck = true;

    private boolean checked;

    public SuperConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapeHelper = new CornerClipper(this);
        borderAnimator = new RotateAnimator(this, false);
        // Indices 2 and 3 hold autoCheck and checked. The clipper reads its own entries from the
        // same array, so it must run before recycle.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SuperConstraintLayout);
        autoCheck = typedArray.getBoolean(2, autoCheck);
        checked = typedArray.getBoolean(3, checked);
        shapeHelper.readAttributes(typedArray);
        typedArray.recycle();
        // ViewGroups skip draw by default; clearing that flag makes the overridden draw run.
        setWillNotDraw(false);
    }

    @Override
    public void setMeasuredSize(int width, int height) {
        // Calls ConstraintLayout's measure directly, since this.onMeasure would loop back into the
        // clipper.
        super.onMeasure(width, height);
    }

    @Override
    public void drawContent(Canvas canvas) {
        // super.draw rather than draw, so drawing content doesn't re-enter the clipper.
        super.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        shapeHelper.drawClipped(canvas);
        borderAnimator.draw(canvas);
        // Invalidating on every frame keeps the border drawing continuously, even when nothing
        // else changes.
        invalidate();
    }

    public float getAspectRatio() {
        return shapeHelper.getAspectRatio();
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
        // One extra slot leaves room for the merged checked state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure isn't called here; ConstraintLayout measuring runs only through
        // setMeasuredSize.
        shapeHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        borderAnimator.onVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        // Toggling first lets click listeners see the updated state.
        if (autoCheck) {
            toggle();
        }
        return super.performClick();
    }

    public void setAspectRatio(float ratio) {
        // Relayout because the ratio can change the measured size.
        shapeHelper.setAspectRatio(ratio);
        requestLayout();
    }

    public void setAspectRatio(AspectRatio ratio) {
        shapeHelper.setAspectRatio(ratio);
        requestLayout();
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

    public void setClockwise(boolean clockwise) {
        // Animator settings are applied without relayout; the constant invalidate in draw picks
        // them up.
        borderAnimator.setClockwise(clockwise);
    }

    public void setCorner(int radius) {
        // Relayout because the radius is set on the helper that measures this view.
        shapeHelper.setRadius(radius);
        requestLayout();
    }

    public void setDuration(int duration) {
        borderAnimator.setDuration(duration);
    }

    public void setIntervalDegree(float value) {
        borderAnimator.setStepAngle(value);
    }

    public void setIntervalTime(int value) {
        borderAnimator.setStepInterval(value);
    }

    public void setSmooth(boolean smooth) {
        borderAnimator.setContinuous(smooth);
    }

    public void toggle() {
        setChecked(!checked);
    }

}
