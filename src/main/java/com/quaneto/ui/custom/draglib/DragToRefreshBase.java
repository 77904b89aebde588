/*
 * Wraps a content view of type T between a start and an end indicator panel inside a private
 * LinearLayout, ScrollLayout, and scrolls that container so the panels show while the user drags
 * past the content's scroll edge. dispatchTouchEvent passes every event to handleTouchEvent, which
 * records points, picks a direction with canTrigger and calls onDragging. On up or cancel,
 * checkReleaseRunnable either starts a refresh through onTriggered or springs back through
 * onReleased. The rest position is a scroll offset equal to the start panel's size. State usually
 * runs Reset or Idle, then Dragging, PreRefresh, Refreshing, then Reset again; Refreshing and the
 * refreshListener call come from ScrollLayout.computeScroll once the animation ends. In Fake mode
 * the container only records offsets and never scrolls.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DragToRefreshBase<T extends View> extends DragLayout<T> {
    /**
     * 内容视图的类型
     */
    private final Class<T> contentClass = (Class<T>) MiscUtils.getSuperTypeArgument(getClass(), 0);
    /**
     * Direction of the current drag or refresh: Start, End, or Never when neither direction
     * qualifies. moveToState uses it to pick the target offset.
     */
    protected Mode mode2 = Mode.Never;                  // 当前拖动的模式
    /**
     * 拖动进度监听
     */
    private final List<ProgressListener<T>> dragListeners = new ArrayList<>();
    /**
     * @see #setStateChangedListener(StateListener)
     */
    protected StateListener<T> stateListener;
    protected State state = State.Reset;
    protected int contentHeight;
    protected int contentWidth;
    /**
     * Finger travel divided by bounceFactor. For example, 70 px of travel at factor 3.5 gives 20
     * px of container movement. onReleased overwrites it with the container offset.
     */
    private int dragOffset;       // 记录拖动距离
    /**
     * Set on ACTION_DOWN; canTrigger measures slop from this point.
     */
    private PointF touchDownPoint = new PointF();
    /**
     * Anchor taken when a drag direction is first checked. handleTouchEvent treats a zero axis
     * value as not yet recorded, and (0,0) clears it.
     */
    private PointF previousPoint = new PointF();
    /**
     * dispatchTouchEvent copies currentPoint here after every event, so during ACTION_MOVE it
     * holds the previous event's position.
     */
    private PointF dragStartPoint = new PointF();
    private PointF currentPoint = new PointF();                // 可以视为当前touch的点坐标
    /**
     * 滚动器
     */
    private Scroller scroller;
    /**
     * The platform scaled touch slop; setClickCompat doubles it and setStrictMode triples it.
     */
    private float touchSlop;
    /**
     * 开始位置的视图，附属于{@link #scrollContainer}
     */
    protected DragPanel startIndicator;
    /**
     * 结束位置的视图
     * @see #startIndicator
     */
    protected DragPanel endIndicator;
    /**
     * 指示器管理类
     */
    private DragPanelGroup indicatorManager;

    protected ModeListener<T> refreshListener;                            // 刷新监听
    private boolean clickCompat;                                            // 加大拖动阈值，便于点击
    private boolean strictMode;                                     // 严格模式
    /**
     * Asks originView to lay out again whenever this view's size changes.
     */
    private final ViewUtils.SizeListener layoutListener = new ViewUtils.SizeListener() {
        @Override
        public void onSizeChanged(ViewUtils.ViewSize viewSize) {
            originView.requestLayout();
        }
    };
    /**
     * Runs directly on ACTION_UP, and 200 ms after ACTION_CANCEL. It triggers a refresh only if
     * the last movement is longer than the trigger threshold and points the way mode2 says. Any
     * state other than Reset, Idle or Refreshing is then released, except a PreRefresh that
     * canPullStart allows.
     */
    private final Runnable checkReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            float currentOffset = getDragAxisValue(currentPoint);
            float previousOffset = getDragAxisValue(previousPoint);
            if (canPullEnd() && State.Dragging == state) {
                // Travel from the previousPoint anchor to the last point; its sign gives the
                // direction.
                float executedDraggingDistance = currentOffset - previousOffset;
                // The threshold is scaled by bounceFactor to match the division in onDragging. For
                // example, a 40 px trigger at factor 3.5 needs more than 140 px of finger travel.
                float triggerDrag = ViewUtils.percentToPx(getContext(), (int) minTriggerDis) * bounceFactor;
                if (triggerDrag < Math.abs(executedDraggingDistance) &&
                        (Mode.Start == mode2 && 0 < executedDraggingDistance   // 拖动距离超过阈值且方向与模式一致
                                || Mode.End == mode2 && 0 > executedDraggingDistance)) {
                    onTriggered(mode2);
                    // Clears the anchors so the next gesture records fresh ones.
                    dragStartPoint.set(0, 0);
                    previousPoint.set(0, 0);
                }
            }
            if (State.Reset != state && State.Idle != state && State.Refreshing != state
                    && !(State.PreRefresh == state && canPullStart())) {   // 重置状态
                onReleased(mode2);
            }
            dragStartPoint.set(0, 0);
            previousPoint.set(0, 0);
        }
    };
    private ScrollLayout scrollContainer;
    private Drawable defaultBackground;
    private boolean restoreBackground;

    public DragToRefreshBase(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Mode.Start);
    }

    /**
     * The order matters. scrollContainer and originView must exist before resetPanels, which sets
     * the container's orientation and originView's overscroll mode, and resetPanels must create
     * the panels before setupViews adds them.
     */
    protected DragToRefreshBase(Context context, AttributeSet attributeSet, Mode defMode) {
        super(context, attributeSet, defMode);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollContainer = new ScrollLayout(context);
        originView = createOriginView(context, attributeSet);
        if (originView != null) {
            originView.setId(View.NO_ID);
        }
        ViewUtils.observeViewSize(this, layoutListener);

        // In the styleable, index 1 holds the mode value (default defMode), index 0 the background
        // drawable and index 2 the restore-background flag.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.DragToRefreshBase);
        mode = Mode.getMode(ta.getInt(1, defMode.value));
        defaultBackground = ViewUtils.loadDrawable(context, ta, 0);
        restoreBackground = ta.getBoolean(2, false);
        // The default background is applied at construction only when no background exists and the
        // restore flag is on. Otherwise onDragging applies it while scrolled, and computeScroll
        // removes it at rest.
        if (null == getBackground() && restoreBackground) {             // 设置默认背景
            setBackground(defaultBackground);
        }
        ta.recycle();
        resetPanels();
        setupViews();
    }

    /**
     * Children go in the order start panel, content, end panel. Scrolling by the start panel's
     * size therefore shows exactly the content. onViewAdded ignores the ScrollLayout when it is
     * added.
     */
    private void setupViews() {
        indicatorManager.addPanel(startIndicator);
        indicatorManager.addPanel(endIndicator);
        scrollContainer.addView(startIndicator, createIndicatorParams(getDefaultOrientation()));
        scrollContainer.addView(originView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollContainer.addView(endIndicator, createIndicatorParams(getDefaultOrientation()));
        addView(scrollContainer);
        originView.setClickable(true);
    }

    /**
     * Hook for the layout params onViewAdded uses when it moves a child into originView; null
     * means the child is added with default params.
     */
    protected FrameLayout.LayoutParams createContentParams(ViewGroup wrapper, View child) {
        return null;
    }

    /**
     * In vertical orientation panels fill the width and wrap their height; in horizontal
     * orientation the reverse.
     */
    protected LinearLayout.LayoutParams createIndicatorParams(Orientation orientation) {
        return Orientation.VERTICAL == orientation ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Only Start and End get a panel; any other position gives null.
     */
    @Override
    protected DragPanel createPanel(Mode position) {
        if (position == Mode.Start || position == Mode.End) {
            return new LoadingPanel(getContext(), position, getDefaultOrientation(), this);
        }
        return null;
    }

    private float getDragAxisValue(PointF point) {
        return Orientation.HORIZONTAL == getDefaultOrientation() ? point.x : point.y;
    }

    /**
     * 记录touch坐标
     *
     * @param event    touch事件
     * @param refPoint 保存坐标的点
     * @return 坐标
     */
    private PointF recordPoint(MotionEvent event, PointF refPoint) {
        refPoint.set(event.getX(), event.getY());
        return refPoint;
    }

    /**
     * Maps finger travel to container movement through bounceFactor. offestRate is 1.0 when
     * dragOffset equals the trigger distance in pixels; for example, 60 px against a 120 px
     * trigger reports 0.5. stateListener is notified only when state was not already Dragging.
     */
    @Override
    protected void onDragging(float distance, Mode mode, boolean inReverse) {
        mode2 = mode;
        dragOffset = (int) (Math.abs(distance) / bounceFactor);
        logger.debug(mode + ": " + dragOffset + "; isReverse: " + inReverse);
        moveToState(State.Dragging, false);
        if (isScrolled() && null == getBackground()) {
            setBackground(defaultBackground);
        }
        float offestRate = dragOffset * 1.0F / ViewUtils.percentToPx(getContext(), (int) minTriggerDis);
        indicatorManager.notifyProgress(offestRate, mode2);
        for (ProgressListener<T> s : dragListeners) {
            s.onProgress(originView, dragOffset, mode, State.Dragging);
        }
        if (State.Dragging != state && null != stateListener) {
            stateListener.onStateChanged(originView, State.Dragging);
        }
        state = State.Dragging;
    }

    /**
     * Any running animation is stopped first so computeScroll does not keep moving the container.
     * Reset goes to the start panel's size. Dragging with Start goes to startSize minus
     * dragOffset, and with End to startSize plus dragOffset. For example, startSize 120 and
     * dragOffset 50 give 70, which shows 50 px of the start panel. With any other mode2, only
     * Reset moves the container.
     */
    private void moveToState(State targetState, boolean smoothly) {
        scroller.abortAnimation();
        int offset;
        switch (targetState) {
            case Reset:             // 重置
                offset = startIndicator.getViewSize();
                scrollToOffset(offset, smoothly);
                break;
            case Refreshing:        // 刷新
                switch (mode2) {
                    case Start:
                        offset = startIndicator.getViewSize() - endIndicator.getViewSize();
                        scrollToOffset(offset, smoothly);
                        break;
                    case End:
                        offset = indicatorManager.getViewSize();
                        scrollToOffset(offset, smoothly);
                        break;
                }
                break;
            case Dragging:
                switch (mode2) {
                    case Start:
                        offset = -(dragOffset - startIndicator.getViewSize());
                        scrollToOffset(offset, smoothly);
                        break;
                    case End:
                        offset = dragOffset + startIndicator.getViewSize();
                        scrollToOffset(offset, smoothly);
                        break;
                }
                break;
        }
        invalidate();
    }

    /**
     * Turns an absolute target offset into a delta from the container's current offset.
     */
    private void scrollRelative(int x, int y) {
        animateScrollBy(x - scrollContainer.getOffsetX(), y - scrollContainer.getOffsetY());
    }

    /**
     * The scroller starts only for a nonzero delta and runs for resetDuration. The invalidate lets
     * ScrollLayout.computeScroll step the animation.
     */
    private void animateScrollBy(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            scroller.startScroll(scrollContainer.getOffsetX(), scrollContainer.getOffsetY(), dx, dy, resetDuration);
        }
        scrollContainer.invalidate();
    }

    /**
     * The offset applies to the drag axis only and is cut to an int. smoothly animates; otherwise
     * the container jumps.
     */
    protected void scrollToOffset(float offset, boolean smoothly) {
        if (Orientation.VERTICAL == getDefaultOrientation()) {
            if (smoothly) {
                scrollRelative(0, (int) offset);
            } else {
                scrollContainer.setOffset(0, (int) offset);
            }
        } else {
            if (smoothly) {
                scrollRelative((int) offset, 0);
            } else {
                scrollContainer.setOffset((int) offset, 0);
            }
        }
    }

    public void addDragListener(ProgressListener<T> listener) {
        dragListeners.add(listener);
    }

    @Override
    protected void resetPanels() {
        originView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollContainer.setOrientation(Orientation.VERTICAL == getDefaultOrientation() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (null == indicatorManager) {
            indicatorManager = new DragPanelGroup();
        }
        // New panels are created only when neither exists, so panels a subclass assigned earlier
        // are kept.
        if (null == startIndicator && null == endIndicator) {
            this.startIndicator = createPanel(Mode.Start);
            this.endIndicator = createPanel(Mode.End);
        }
    }

    protected void onContentRemoved(ViewGroup parent, View removedView) {

    }

    /**
     * A direction is refused while the content itself can still scroll that way. Otherwise the
     * finger must pass touchSlop along the axis: forward for Start, backward for End. For example,
     * touchSlop 16 with touch-down at y=100 and current y=120 allows Start. In strict vertical
     * mode, x movement past touchSlop sets Drop instead, and canTrigger refuses every direction
     * until handleTouchEvent leaves Drop.
     */
    @Override
    protected boolean canTrigger(Mode targetMode) {
        if (state == State.Drop) {
            return false;
        }
        // vDragged is true when the x coordinate has moved more than touchSlop, and hDragged when
        // the y coordinate has.
        boolean hDragged = Math.abs(currentPoint.y - touchDownPoint.y) > touchSlop;
        boolean vDragged = Math.abs(currentPoint.x - touchDownPoint.x) > touchSlop;
        boolean direction = getMode().contains(targetMode);
        boolean content = canScrollInDirection(targetMode);
        boolean scrollable;
        // 严格模式下，另一轴上有位移则放弃本次拖动
        if (Mode.Start == targetMode) {
            if (content) {
                return false;
            }
            if (!strictMode || Orientation.VERTICAL != getDefaultOrientation() || !vDragged) {
                // Start needs the finger to move more than touchSlop toward larger y (x in a
                // horizontal layout) since touch-down.
                scrollable = touchSlop < getDragAxisValue(currentPoint) - getDragAxisValue(touchDownPoint);
                return direction && scrollable;
            }
        } else {        // end mode...
            if (content) {
                return false;
            }
            if (!strictMode || Orientation.VERTICAL != getDefaultOrientation() || !vDragged) {
                // End needs the finger to move more than touchSlop toward smaller y (x in a
                // horizontal layout).
                scrollable = -touchSlop > getDragAxisValue(currentPoint) - getDragAxisValue(touchDownPoint);
                return direction && scrollable;
            }
        }
        state = State.Drop;
        return false;
    }

    /**
     * @param b 是否加大拖动阈值以便点击
     */
    public void setClickCompat(boolean b) {
        this.clickCompat = b;
        if (clickCompat) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 2;
        }
    }

    public void setOnRefreshListener(ModeListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 判断内容视图是被拖动开
     */
    protected final boolean isScrolled() {
        if (Orientation.VERTICAL == getDefaultOrientation()) {
            return getMode() != Mode.Fake
                    ? scrollContainer.getOffsetY() != startIndicator.getViewSize() : state != State.Idle && state != State.Reset;
        } else if (Orientation.HORIZONTAL == getDefaultOrientation()) {
            return getMode() != Mode.Fake
                    ? scrollContainer.getOffsetX() != startIndicator.getViewSize() : state != State.Idle && state != State.Reset;
        }
        return false;
    }

    protected void setStateChangedListener(StateListener<T> stateListener) {
        this.stateListener = stateListener;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        // Overwrites any value that setClickCompat set.
        touchSlop = this.strictMode ? ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3
                : ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Start asks whether the content can still scroll toward its top or left (-1); End asks about
     * the bottom or right (+1).
     */
    protected final boolean canScrollInDirection(Mode targetMode) {
        boolean can = Mode.Start == targetMode
                ? Orientation.VERTICAL == getDefaultOrientation() && originView.canScrollVertically(-1)  // Y轴上内容的滑动
                || Orientation.HORIZONTAL == getDefaultOrientation() && originView.canScrollHorizontally(-1) // X
                : Orientation.VERTICAL == getDefaultOrientation() && originView.canScrollVertically(1)   // Y
                || Orientation.HORIZONTAL == getDefaultOrientation() && originView.canScrollHorizontally(1); // X
        return can;
    }

    /**
     * After 300 ms, runs finishAction if set, then finishRefresh. Storing the runnable lets
     * cancelScheduledFinish remove the latest one.
     */
    protected final void scheduleFinish() {
        delayedFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (null != finishAction) {
                    finishAction.run();
                }
                finishRefresh();
            }
        };
        postDelayed(delayedFinishRunnable, 300);
    }

    private Runnable delayedFinishRunnable;
    private Runnable finishAction;

    /**
     * 触发刷新
     *
     * @param mode2 触发方向
     */
    @Override
    protected void onTriggered(Mode mode2) {
        logger.debug("onRefreshing: " + mode2);
        this.mode2 = mode2;
        indicatorManager.notifyReset(this.mode2);
        if (canPullStart()) {
            moveToState(State.Refreshing, true);
        }
        if (State.Refreshing != state && null != stateListener) {
            stateListener.onStateChanged(originView, State.Refreshing);
        }
        state = State.PreRefresh;
        postDelayed(resetRunnable, 2000);
    }

    /**
     * 重置刷新
     *
     * @param mode2 触发的重置方向
     */
    @Override
    protected void onReleased(Mode mode2) {
        if (State.Reset != state) {
            logger.debug("reset: " + mode2);
            moveToState(State.Reset, true);
        }
        indicatorManager.notifyTriggered(this.mode2);
        if (State.Reset != state && null != stateListener) {
            stateListener.onStateChanged(originView, State.Reset);
        }
        for (ProgressListener<T> s : dragListeners) {
            s.onProgress(originView, dragOffset = Orientation.VERTICAL == getDefaultOrientation() ?
                    scrollContainer.getOffsetY() : scrollContainer.getOffsetX(), this.mode2, State.Reset);
        }
        state = State.Reset;
    }

    protected void finishRefresh() {
        cancelScheduledFinish();
        finishAction = null;
    }

    /**
     * From Refreshing, the release waits 400 ms; from PreRefresh or Dragging, it happens at once.
     * Any other state is left alone.
     */
    public void stopRefreshing() {
        if (State.PreRefresh == state || State.Refreshing == state || State.Dragging == state) {
            if (State.Refreshing == state) {
                postDelayed(DragToRefreshBase.this::resetDefault, 400);
            } else {
                onReleased(mode2);
            }
        }
    }

    private void resetDefault() {
        onReleased(mode2);
    }

    /**
     * 预刷新状态超时后重置
     */
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (State.PreRefresh == state) {
                onReleased(mode2);
            }
        }
    };

    @Override
    protected boolean canPullStart() {
        return Mode.Disable != this.mode && Mode.Never != this.mode;
    }

    @Override
    protected boolean canPullEnd() {
        return this.mode != Mode.Disable;
    }

    protected void cancelScheduledFinish() {
        removeCallbacks(delayedFinishRunnable);
    }

    /**
     * Touch bookkeeping runs before dispatch. While the container is scrolled, the call
     * short-circuits, so children do not receive the event and it is reported as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouchEvent(ev);
        boolean handledByParent = isScrolled();
        dragStartPoint.set(currentPoint);
        handledByParent = handledByParent || super.dispatchTouchEvent(ev);
        return handledByParent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptByParent = isScrolled();
        interceptByParent = interceptByParent || super.onInterceptTouchEvent(ev);
        return interceptByParent;
    }

    /**
     * Returns true when the event leaves state at Dragging; Disable skips all tracking.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        if (Mode.Disable == mode) {
            return false;
        }
        recordPoint(event, this.currentPoint);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordPoint(event, touchDownPoint);
                break;
            case MotionEvent.ACTION_UP:
                // ACTION_UP decides right away; ACTION_CANCEL waits 200 ms, and any drag movement
                // in that time removes the pending check.
                checkReleaseRunnable.run();
                return false;
            case MotionEvent.ACTION_CANCEL:
                // 延迟检查释放
                postDelayed(checkReleaseRunnable, 200);
                return false;
            case MotionEvent.ACTION_MOVE:
                float currentValue = getDragAxisValue(this.currentPoint);
                float previousValue = getDragAxisValue(previousPoint);
                // On the first event of a drag there is no previous point yet, so the current one
                // is used.
                if (0 == getDragAxisValue(dragStartPoint)) {
                    dragStartPoint.set(this.currentPoint);
                }
                float executedValue = getDragAxisValue(dragStartPoint);
                // 1. 释放回弹状态转为可操作状态，对应点记录
                if ((State.Idle == state || State.Reset == state) && canPullEnd()) {
                    if (0 == previousValue) {
                        previousPoint.set(this.currentPoint);
                    }
                    mode2 = canTrigger(Mode.Start) ? Mode.Start : canTrigger(Mode.End) ? Mode.End : Mode.Never;
                    if (mode2 == Mode.Never) {
                        previousPoint.set(0, 0);
                    } else {
                        if (null != stateListener) {
                            stateListener.onStateChanged(originView, State.Dragging);
                        }
                        state = State.Dragging;
                    }
                }
                // 2. 处理拖动过程
                else if (State.Dragging == state && (
                        Mode.Start == mode2 && 0 < currentValue - previousValue
                                || Mode.End == mode2 && 0 > currentValue - previousValue)
                        || State.Idle == state) {
                    getHandler().removeCallbacks(checkReleaseRunnable);
                    // inReverse is true when this step moved against mode2 compared with the
                    // previous event, while the distance passed is the total travel from the
                    // anchor.
                    if ((Mode.Start == mode2 && 0 > currentValue - executedValue)
                            || (Mode.End == mode2 && 0 < currentValue - executedValue)) {
                        onDragging(currentValue - previousValue, this.mode2, true);
                    } else {
                        onDragging(currentValue - previousValue, this.mode2, false);
                    }
                } else {
                    // The finger has come back past the anchor, or state is one the drag branches
                    // do not handle. The container returns to rest, state becomes Idle and the
                    // anchor is cleared, so the next move picks a direction again.
                    onDragging(0, this.mode2, true);
                    state = State.Idle;
                    previousPoint.set(0, 0);
                    scrollToOffset(startIndicator.getViewSize(), false);
                }
                break;
        }
        return State.Dragging == state;
    }

    /**
     * Along the drag axis, the container is sized to the content plus both panels so the panels
     * sit just outside the visible area. That sizing waits until originView has been measured.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int layoutHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        contentHeight = Math.min(getMeasuredHeight(), layoutHeight);
        contentWidth = Math.min(getMeasuredWidth(), layoutWidth);
        if (getDefaultOrientation() == Orientation.VERTICAL) {
            if (originView.getMeasuredHeight() > 0) {
                scrollContainer.getLayoutParams().height = contentHeight + startIndicator.getViewSize() + endIndicator.getViewSize();
                originView.getLayoutParams().height = contentHeight;
            }
        } else {
            if (originView.getMeasuredWidth() > 0) {
                scrollContainer.getLayoutParams().width = contentWidth + startIndicator.getViewSize() + endIndicator.getViewSize();
                originView.getLayoutParams().width = contentWidth;
            }
        }
        // On a layout change, the trigger distance becomes the start panel's size and the
        // container jumps to rest.
        if (changed) {
            setMinTriggerDis(startIndicator.getViewSize());
            if (Orientation.VERTICAL == getDefaultOrientation()) {
                scrollContainer.scrollTo(0, startIndicator.getViewSize());
            } else {
                scrollContainer.scrollTo(startIndicator.getViewSize(), 0);
            }
            scrollContainer.requestLayout();
        }
        super.onLayout(changed, l, t, r, t);
    }

    /**
     * Views added from layout are tagged TRUE so onViewRemoved can tell them apart. One of type T
     * becomes originView and keeps its place. Any other view is removed, and then, because it has
     * no parent, it is added into originView (cast to ViewGroup) with createContentParams.
     */
    @Override
    public final void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!ScrollLayout.class.isInstance(child)) {
            child.setTag(Boolean.TRUE);
            if (child != originView && !contentClass.isInstance(child)) {
                removeView(child);
            } else {
                originView = (T) child;
            }
            FrameLayout.LayoutParams params = createContentParams(this, child);
            // 被移除的视图放入内容视图中
            if (child.getParent() == null) {
                if (params != null) {
                    ((ViewGroup) originView).addView(child, params);
                } else {
                    ((ViewGroup) originView).addView(child);
                }
            }
        }
    }

    @Override
    public final void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // Only untagged views reach onContentRemoved, so the moves made by onViewAdded do not.
        if (view.getTag() == null) {
            onContentRemoved(this, view);
        }
    }

    /**
     * 滚动布局容器
     */
    private final class ScrollLayout extends LinearLayout {
        private int scrollX, scrollY;

        public ScrollLayout(Context context) {
            this(context, null);
        }

        public ScrollLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * 滚动过程记录值
         */
        private int startX, startY, finalX, finalY, currX, currY;

        int getOffsetX() {
            return getMode() != Mode.Fake ? getScrollX() : scrollX;
        }

        void setOffset(int x, int y) {
            scrollX = x;
            scrollY = y;
            if (getMode() != Mode.Fake) {
                super.scrollTo(x, y);
            }
        }

        int getOffsetY() {
            return getMode() != Mode.Fake ? getScrollY() : scrollY;
        }

        @Override
        public void computeScroll() {
            // Animation frames are applied only when state is not Dragging, so a live drag wins
            // over a running animation. Progress is the distance from rest divided by
            // minTriggerDis. Travel of zero or toward smaller offsets is reported as End, and
            // travel toward larger offsets as Start.
            if (scroller.computeScrollOffset() && State.Dragging != state) {
                startX = scroller.getStartX();
                startY = scroller.getStartY();
                finalX = scroller.getFinalX();
                finalY = scroller.getFinalY();
                currX = scroller.getCurrX();
                currY = scroller.getCurrY();

                boolean isScrollX = Orientation.HORIZONTAL == getDefaultOrientation();
                float offset = Math.abs((isScrollX ? startIndicator.getViewSize() - currX : startIndicator.getViewSize() - currY));
                Mode mode = (isScrollX ? finalX - startX <= 0 : finalY - startY <= 0) ?
                        Mode.End : Mode.Start;
                indicatorManager.notifyProgress(offset / minTriggerDis, mode);
                for (ProgressListener<T> s : dragListeners) {
                    s.onProgress(originView, offset, mode, State.Refreshing);
                }
                setOffset(currX, currY);
                invalidate();
            } else if (State.PreRefresh == state && refreshListener != null) {
                state = State.Refreshing;
                refreshListener.onModeChanged(originView, mode2);
            }
            // Back at rest, the default background is removed unless it should stay.
            if (!restoreBackground && !isScrolled() && defaultBackground == DragToRefreshBase.this.getBackground()) {
                DragToRefreshBase.this.setBackground(null);
            }
            super.computeScroll();
        }

        /**
         * Keeps the recorded offsets in step with direct scrollTo calls, such as those from
         * onLayout.
         */
        @Override
        public void scrollTo(int x, int y) {
            super.scrollTo(x, y);
            scrollX = x;
            scrollY = y;
        }
    }
}
