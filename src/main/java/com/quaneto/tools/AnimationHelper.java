package com.quaneto.tools;

import android.view.animation.Animation;

public final class AnimationHelper {

    /**
     * An Animation.AnimationListener for callers that only need the end; start and repeat do
     * nothing.
     */
    public abstract static class AnimationEndListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
