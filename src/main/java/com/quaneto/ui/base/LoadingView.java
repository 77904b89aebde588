/*
 * Overlay that inflates ui_loading_view into itself and fades out on hide(). Two 100 ms alpha
 * animators share one listener: its update callback copies the animated value into the view's
 * alpha, and its end callback sets the view GONE after the fade-out. While visible, the view
 * intercepts every touch stream headed for its children.
 */
package com.quaneto.ui.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.RotateImageView;
import com.quaneto.ui.util.inflate.InflaterHelper;

public final class LoadingView extends FrameLayout {
    private RotateImageView spinnerView;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        InflaterHelper.inflateView(getClass().getSimpleName(), context, R.layout.ui_loading_view, this, true);
        // Assumes the inflated layout's first child is a RotateImageView; the cast throws
        // otherwise.
        spinnerView = ((RotateImageView) getChildAt(0));
        fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeInAnimator.setDuration(100);
        fadeOutAnimator.setDuration(100);
        AnimationListener listener = new AnimationListener();
        fadeInAnimator.addUpdateListener(listener);
        fadeOutAnimator.addUpdateListener(listener);
        // Only the fade-out animator gets the start and end callbacks, so only its end changes
        // visibility.
        fadeOutAnimator.addListener(listener);
    }
    
    /** Fades the view out if it is visible. */
    public void hide() {
        // A view that is already GONE or INVISIBLE is left as it is.
        if(getVisibility() == VISIBLE)
            fadeOutAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getVisibility() == VISIBLE;
    }

    private class AnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The identity check is needed because the listener object is shared by both
            // animators.
            if(animation == fadeOutAnimator)
                setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The ofFloat animators yield Float values running from 0 to 1 or from 1 to 0.
            setAlpha((Float) animation.getAnimatedValue());
        }
    }
}
