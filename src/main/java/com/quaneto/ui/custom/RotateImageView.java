package com.quaneto.ui.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading spinner: the image turns clockwise, one turn a second, while the view is shown on screen
 * (itself and its parents visible, attached to a window) and stops otherwise.
 */
public class RotateImageView extends AppCompatImageView {

    private ObjectAnimator rotation;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rotation = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        rotation.setDuration(1000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Still counted as attached during this call, so the animator is stopped here directly.
        rotation.cancel();
    }

    /**
     * Also called for visibility changes of a parent, e.g. a loading layer being hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRotation();
    }

    private void updateRotation() {
        // The super constructor can report visibility before the animator exists.
        if (rotation == null) return;
        if (isShown() && isAttachedToWindow()) {
            if (!rotation.isStarted()) rotation.start();
        } else if (rotation.isStarted()) {
            rotation.cancel();
        }
    }
}
