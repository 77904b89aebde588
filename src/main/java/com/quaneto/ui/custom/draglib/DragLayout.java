/*
 * Abstract frame layout base for drag-to-stretch containers: it holds the content view, the drag
 * mode, a minimum trigger distance, a damping factor and a reset duration, and leaves creating the
 * content view and edge panels and handling drag, trigger and release to subclasses. The
 * constructor stores the mode directly and sets the trigger distance to 50 dp. A later setMode
 * call also switches the content view's native over-scroll.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaneto.tools.DensityUtil;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.custom.container.SuperFrameLayout;

/**
 * 拉伸布局基类
 */

public abstract class DragLayout<T extends View> extends SuperFrameLayout {
    /**
     * 最小触发距离
     */
    protected float minTriggerDis;
    /**
     * 阻尼系数
     */
    protected float bounceFactor = 1.7f;

    /**
     * log
     */
    protected final Logger logger = Logger.forObject(this);

    /**
     * 模式
     */
    protected Mode mode = Mode.Start;

    /**
     * 回弹时长
     */
    protected int resetDuration = 500;

    // 内容视图
    protected T originView;

    public DragLayout(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        this.mode = mode;
        // dp2px must return an int here, since setMinTriggerDis takes an int; the field keeps it
        // as a float.
        setMinTriggerDis(DensityUtil.dp2px(context, 50.0F));
    }

    protected abstract T createOriginView(Context context, AttributeSet attrs);

    protected abstract DragPanel createPanel(Mode mode);

    protected abstract void onDragging(float progress, Mode mode, boolean shortAnim);

    protected abstract void resetPanels();

    protected abstract boolean canTrigger(Mode mode);

    protected abstract void onTriggered(Mode mode);

    protected abstract void onReleased(Mode mode);

    public Orientation getDefaultOrientation() {
        return Orientation.VERTICAL;
    }

    public Mode getMode() {
        return this.mode;
    }

    public T getOriginView() {
        return originView;
    }

    public final void setBounceFactor(float bounceFactor) {
        this.bounceFactor = bounceFactor;
        // Only factors below 0.1 are rejected, so 0.1 itself passes.
        if (bounceFactor < 0.1f) {
            throw new IllegalArgumentException("Bounce factor less than 0.1");
        }
    }

    public final void setMinTriggerDis(int minTriggerDis) {
        this.minTriggerDis = minTriggerDis;
        // Distances under one pixel, including zero and negatives, are rejected.
        if (minTriggerDis < 1) {
            throw new IllegalArgumentException("Min Trigger distance less than 1");
        }
    }

    public void setMode(Mode mode) {
        // originView is null until a subclass assigns it, and then only the mode field changes.
        this.mode = mode;
        // Native over-scroll only when dragging is disabled
        if (null != this.originView) {
            this.originView.setOverScrollMode(Mode.Disable == mode ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }

    public final void setResetDuration(int resetDuration) {
        this.resetDuration = resetDuration;
        // Zero and negative durations are rejected; 1 is the smallest accepted value.
        if (resetDuration < 1) {
            throw new IllegalArgumentException("Reset duration factor less than 1");
        }
    }

    /**
     * LoadingPanel reads this to decide whether its indicators may be shown at all.
     */
    protected abstract boolean canPullStart();

    protected abstract boolean canPullEnd();
}
