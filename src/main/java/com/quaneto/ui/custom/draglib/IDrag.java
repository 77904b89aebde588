/*
 * An abstract FrameLayout-based drag container holding the content view, its drag mode, a bounce
 * factor and a reset duration. Subclasses supply the content view, decide whether a drag is
 * allowed, and react to drag offsets and mode changes. scrollRelative and startScrollAnimation
 * animate this view's own scroll with a Scroller over resetDuration milliseconds. The setters
 * check ranges: bounceFactor must be at least 0.1 and resetDuration at least 1.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.quaneto.ui.custom.container.SuperFrameLayout;

/**
 * 拖动控件基类
 */

public abstract class IDrag<T extends View> extends SuperFrameLayout {
    protected final Scroller scroller;
    protected int resetDuration = 500;                                      // 回弹动画周期
    protected float bounceFactor = 3.5f;                          // 拖动惯量因子
    protected Mode mode = Mode.Both;
    protected T originView;                   // 原始视图

    public IDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
    }

    /**
     * @param dis       当前拖动值
     * @param mode      拖动mode
     * @param executing 是否执行
     */
    protected abstract void onDragOffset(float dis, Mode mode, boolean executing);

    protected abstract boolean canDrag(Mode dragMode);

    protected abstract T createContentView(Context context, AttributeSet attrs);

    /**
     * 平滑滚动到指定位置
     *
     * @param dx 目标横向位置
     * @param dy 目标纵向位置
     */
    protected void scrollRelative(int dx, int dy) {
        // Turns an absolute target into a delta from the current scroll position.
        startScrollAnimation(dx - getScrollX(), dy - getScrollY());
    }

    protected void startScrollAnimation(int dx, int dy) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, resetDuration);
        // Requests a redraw so the scroller's progress can be applied.
        postInvalidate();
    }

    protected abstract void onModeChanged(Mode newMode);

    /**
     * 判断内容视图是被拖动开
     */
    protected abstract boolean isScrolled();

    public Orientation getDefaultOrientation() {
        return Orientation.VERTICAL;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * @see #originView
     */
    public T getOriginView() {
        return originView;
    }

    /**
     * bounce默认是3.5f
     *
     * @param bounceFactor 拖动因子
     */
    public final void setBounceFactor(float bounceFactor) {
        // The value is stored before the check, so a rejected value stays in the field when the
        // exception is thrown.
        this.bounceFactor = bounceFactor;
        if (bounceFactor < 0.1f) {
            throw new IllegalArgumentException("Bounce factor less than 0.1");
        }
    }

    /**
     * @param mode 更新功能开关
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (null != originView) {
            // The overscroll effect is on only in Disable mode; any other mode turns it off.
            originView.setOverScrollMode(Mode.Disable == mode ?
                    View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        }
    }

    /**
     *
     * @param resetDuration 重置过程的回弹动画播放时间
     */
    public final void setResetDuration(int resetDuration) {
        // As in setBounceFactor, the value is stored before the range check.
        this.resetDuration = resetDuration;
        if (resetDuration < 1) {
            throw new IllegalArgumentException("Reset duration factor less than 1");
        }
    }
}
