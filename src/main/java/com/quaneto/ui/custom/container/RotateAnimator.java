/*
 * Rotates a host View on each draw pass while both active and started are set, either by rotating
 * the Canvas about the view's measured center or by setting the view's own rotation. The host
 * calls draw from its drawing code and onVisibilityChanged from its visibility callback. Because
 * draw ends with invalidate, each frame schedules the next until stop clears active. Continuous
 * mode derives the angle from elapsed time; step mode advances by fixed increments.
 */
package com.quaneto.ui.custom.container;

import android.graphics.Canvas;
import android.view.View;

import com.quaneto.tools.log.Logger;

public class RotateAnimator {

	private static Logger logger = Logger.forClass(RotateAnimator.class);
	private boolean clockwise = true;
	private float currentAngle;
	private int duration = 500;
	private final View view;
	private long startTime;
	private boolean active;
	private long lastStepTime;
	private float stepAngle = 30;
	private int stepInterval = 100;
	private boolean continuous = true;
	private float lastStepAngle = 0;
	private boolean started;
	private boolean useCanvasRotation;
	
	public RotateAnimator(View view, boolean useCanvasRotation){
		this.view = view;
		this.useCanvasRotation = useCanvasRotation;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void stop() {
		this.active = false;
		this.view.invalidate();
	}

	public void setStepAngle(float stepAngle) {
		this.stepAngle = stepAngle;
	}
	
	public void onVisibilityChanged(int visibility) {
		if(View.VISIBLE == visibility) {
			this.started = true;
			this.view.invalidate();
		}else {
			stop();
		}
	}
	

	public void draw(Canvas canvas) {
		if(this.active && this.started) {
			// startTime is set once and stop never clears it, so after a pause the continuous
			// angle resumes from the original phase.
			if(0 == this.startTime) {
				this.startTime = System.currentTimeMillis();
			}
			long curr = System.currentTimeMillis();
			float nextAngle = this.currentAngle;
			if(this.continuous) {
				float passedAngle;
				// The angle is the elapsed fraction of the current period times 360. For example,
				// duration 500 with 1250 ms elapsed gives 250/500, which is 180 degrees; 100 ms
				// gives 72 clockwise or 288 counter-clockwise.
				if(!this.clockwise) {
					passedAngle = 360 - (1.0f * (curr - this.startTime) % duration / duration) * 360;
				}else {
					passedAngle = ((curr - this.startTime) % duration * 1.0f / duration) * 360;
				}
				nextAngle = passedAngle;
			}else {
				// The first step fires at once; later ones wait more than stepInterval ms, and
				// until then the previous angle is redrawn. lastStepAngle accumulates without
				// wrapping: 30, 60, 90 and so on.
				if(0 == lastStepTime || (curr - lastStepTime) > stepInterval) {
					nextAngle = lastStepAngle + (this.clockwise ? 1 : -1) * this.stepAngle;
					lastStepAngle = nextAngle;
					lastStepTime = System.currentTimeMillis();
				}
			}
			if(useCanvasRotation) {
				canvas.rotate(nextAngle, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
			}else {
				this.view.setRotation(nextAngle);
			}
			this.currentAngle = nextAngle;
			this.view.invalidate();
		}
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public void setStepInterval(int stepInterval) {
		this.stepInterval = stepInterval;
	}
	
	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}

}
