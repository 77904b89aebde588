/*
 * Pull-to-refresh header that shows an icon and a label, tilts the icon as the user drags, and
 * spins it in an endless one-second rotation while loading. The drag library drives it through
 * notifyProgress and notifyReset, and both share one rotation animator. Reset starts the spin and
 * shows the loading label. Dragging back to zero progress while spinning cancels the spin and
 * restores the pull hint. The panel height is fixed by onMeasure.
 */
package com.jalrodex.kdz.ui.music;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.custom.draglib.DragLayout;
import com.quaneto.ui.custom.draglib.DragPanel;
import com.quaneto.ui.custom.draglib.Mode;
import com.quaneto.ui.custom.draglib.Orientation;

public class MusicRefreshHeader extends DragPanel {

    private ImageView loadingIcon;
    private TextView loadingText;
    private ObjectAnimator rotateAnimator;
    /**
     * Fixed panel height in px, computed once and forced in onMeasure.
     */
    private int height;

    public MusicRefreshHeader(Context context, Mode mode, Orientation orientation, DragLayout dragLayout) {
        super(context, mode, orientation, dragLayout);
        this.setGravity(Gravity.CENTER);
        height = ViewUtils.percentToPx(context, 44.0F);
        // Inflated with no parent, so the view gets its size from the WRAP_CONTENT params given to
        // addView below.
        ConstraintLayout root = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.header_music_rv, null);
        this.addView(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingIcon = (ImageView) root.findViewById(R.id.iv_loading);
        loadingText = (TextView) root.findViewById(R.id.tv_loading);
        // Turns one full circle from the current angle; the linear interpolator and INFINITE
        // repeat give a steady spin.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", loadingIcon.getRotation(), loadingIcon.getRotation() + 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    public void notifyProgress(float progress, Mode mode) {
        // Past 0.2 progress, and only when not already spinning, the icon tilts backwards, capped
        // at 0.75 of a turn; e.g. progress 0.5 gives -(0.3 × 360) = -108 degrees, and progress 1.2
        // hits the cap at -270.
        if (progress > 0.2 && !rotateAnimator.isRunning()) {
            loadingIcon.setRotation(-Math.min(0.75f, progress - 0.2f) * 360f);
        } else if (progress <= 0 && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            loadingText.setText("下拉刷新");
        }
    }

    @Override
    public void notifyTriggered(Mode mode) {
    }

    @Override
    public void notifyReset(Mode mode) {
        // Guard keeps a reset during a running spin from restarting the animation from its first
        // frame.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
        loadingText.setText("正在加载");
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always exactly the precomputed value, whatever the parent asks; the width spec
        // is passed through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
