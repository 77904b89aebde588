/*
 * A LinearLayout that routes measuring and drawing through a CornerClipper for aspect ratio and
 * corner clipping, and draws a RotateAnimator border after the clipped content. It carries a
 * checked flag that clicks toggle when auto-check is on, and it merges that flag into the drawable
 * state. This class has no fade pass.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.checked.AutoCheckable;

/**
 *优化线性布局
 * 
 * @see AspectRatio
 * 
 */
public class SuperLinearLayout extends LinearLayout implements AutoCheckable,
		CornerClipper.ClipTarget {

	/**
	 * This view is the clipper's ClipTarget, so the clipper calls back through setMeasuredSize and
	 * drawContent.
	 */
	private CornerClipper ratioHelper = new CornerClipper(this);
	private boolean autoCheck = true;
	private RotateAnimator borderAnimator = new RotateAnimator(this, false);

	// state
	private boolean checked;

	public SuperLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SuperLinearLayout);

		autoCheck = a.getBoolean(2, autoCheck);
		checked = a.getBoolean(3, checked);
		ratioHelper.readAttributes(a);

		a.recycle();
		// Without this, ViewGroups may bypass draw, and the clipping and border would never run.
		setWillNotDraw(false);
	}

	@Override
	public void setMeasuredSize(int w, int h) {
		// Reaches LinearLayout's own measuring, because this class's onMeasure delegates to the
		// clipper and calling it here would recurse.
		super.onMeasure(w, h);
	}

	@Override
	public void drawContent(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		// The clipper draws the content through drawContent, and the border is drawn on top
		// afterward.
		ratioHelper.drawClipped(canvas);
		borderAnimator.draw(canvas);
	}

	public float getAspectRatio() {
		return ratioHelper.getAspectRatio();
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
		// One extra slot is reserved so CHECKED_STATE can be merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ratioHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		this.borderAnimator.onVisibilityChanged(visibility);
	}

	@Override
	public boolean performClick() {
		// Toggling first lets click listeners observe the updated checked state.
		if (autoCheck) {
			toggle();
		}
		return super.performClick();
	}

	/**
	 * Set the desired aspect ratio.
	 * 
	 * @param aspectRatio
	 *            The desired aspect ratio.
	 */
	public void setAspectRatio(float aspectRatio) {
		ratioHelper.setAspectRatio(aspectRatio);
		requestLayout();
	}

	public void setAspectRatio(AspectRatio aspectRatio) {
		ratioHelper.setAspectRatio(aspectRatio);
		requestLayout();
	}

	@Override
	public void setAutoCheck(boolean autoCheck) {
		this.autoCheck = autoCheck;
	}

	@Override
	public void setChecked(boolean checked) {
		// Skips the drawable-state refresh when the value is unchanged.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	/**
	 * 设置边框旋转方向
	 * 
	 * @param cw
	 *            true=顺时针
	 */
	public void setClockwise(boolean cw) {
		borderAnimator.setClockwise(cw);
	}

	/**
	 * 设置边框圆角
	 * 
	 * @param angle
	 */
	public void setCorner(int angle) {
		ratioHelper.setRadius(angle);
		requestLayout();
	}

	/**
	 * 设置一个完整旋转动画的时长(ms)
	 * 
	 * @param duration
	 */
	public void setDuration(int duration) {
		borderAnimator.setDuration(duration);
	}

	/**
	 * 设置两次渲染之间的角度间隔
	 * 
	 * @param degree
	 */
	public void setIntervalDegree(float degree) {
		borderAnimator.setStepAngle(degree);
	}

	/**
	 * 设置两次更新之间的时间间隔(ms)
	 * 
	 * @param milliSec
	 */
	public void setIntervalTime(int milliSec) {
		borderAnimator.setStepInterval(milliSec);
	}

	/**
	 * 是否采用线性模式进行旋转
	 * 
	 * @param linear
	 */
	public void setSmooth(boolean linear) {
		borderAnimator.setContinuous(linear);
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
