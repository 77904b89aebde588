/*
 * Container that wraps one content view of type T and scrolls itself past the content's edge when
 * the finger keeps pulling after the content can no longer scroll. Every touch goes through
 * dispatchTouchEvent into handleTouch. handleTouch tracks raw screen points, uses canDrag to
 * choose the Start or End direction, and feeds the pull distance to onDragOffset. onDragOffset
 * scales that distance into pullSteps and scrolls the container through applyState. On release or
 * cancel, onModeChanged scrolls back to zero and reports State.Reset to the ProgressListener.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.log.Logger;

public abstract class DragBase<T extends View> extends IDrag<T> {

	protected Logger log = Logger.forObject(this);
	protected State state = State.Reset;
	protected Mode mode3 = Mode.Never;
	protected Orientation orientation = Orientation.VERTICAL;
	private boolean strictMode;
	private Class<T> viewClass;
	private float touchSlop;
	private PointF downPoint = new PointF();
	private PointF anchorPoint = new PointF();
	private PointF previousPoint = new PointF();
	private PointF currentPoint = new PointF();
	private ProgressListener<T> pullListener;
	private int pullSteps;
	private Drawable dragBackground;
	private boolean backgroundEnabled;

	/**
	 * Chooses x or y by getDefaultOrientation, not by the orientation field.
	 */
	private float getAxisCoord(PointF p) {
		return Orientation.HORIZONTAL == this.getDefaultOrientation() ? p.x : p.y;
	}

	private PointF recordRawPoint(MotionEvent e, PointF point) {
		point.set(e.getRawX(), e.getRawY());
		return point;
	}

	private void scrollToOffset(float offset, boolean smooth) {
		if (Orientation.VERTICAL == this.getDefaultOrientation()) {
			if (smooth) {
				this.scrollRelative(0, (int) offset);
			} else {
				this.scrollTo(0, (int) offset);
			}
		} else {
			if (smooth) {
				this.scrollRelative((int) offset, 0);
			} else {
				this.scrollTo((int) offset, 0);
			}
		}
	}

	/**
	 * A running scroller is aborted first; otherwise computeScroll would keep applying its
	 * positions over the new offset.
	 */
	private void applyState(final State targetState, final boolean smooth) {
		if (this.scroller.computeScrollOffset()) {
			this.scroller.forceFinished(true);
			this.scroller.abortAnimation();
		}
		switch (targetState) {
		case Reset:
			scrollToOffset(0, smooth);
			break;
		case Dragging:
			int offset;
			switch (this.mode3) {
			// A Start pull uses a negative offset, which moves the content down or right; End uses
			// a positive one. Any other mode3 only redraws.
			case Start:
				offset = -pullSteps;
				break;
			case End:
				offset = pullSteps;
				break;
			default:
				this.postInvalidate();
				return;
			}
			scrollToOffset(offset, smooth);
			break;
		case Drop:
			break;
		case Idle:
			break;
		default:
			break;
		}
		this.postInvalidate();
	}

	/**
	 * Returns true while dragging, though dispatchTouchEvent ignores the result. A coordinate of 0
	 * serves as the unset marker for anchorPoint and previousPoint.
	 */
	private boolean handleTouch(MotionEvent event) {
		if (Mode.Disable == mode) {
			return false;
		}
		this.recordRawPoint(event, this.currentPoint);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			recordRawPoint(event, this.downPoint);
			break;

		// onModeChanged runs before state becomes Reset, so its scroll back is smooth.
		// currentPoint is zeroed and the final previousPoint.set copies that, so the next MOVE
		// starts with no previous sample.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (State.Reset != this.state) {
				this.onModeChanged(this.mode3);
			}
			this.state = State.Reset;
			anchorPoint.set(0, 0);
			currentPoint.set(anchorPoint);
			break;

		case MotionEvent.ACTION_MOVE:
			float axisCurrent = this.getAxisCoord(currentPoint);
			float axisAnchor = this.getAxisCoord(anchorPoint);

			if (0 == this.getAxisCoord(previousPoint)) {
				this.previousPoint.set(this.currentPoint);
			}
			float axisPrev = this.getAxisCoord(previousPoint);
			if (State.Reset != state || !this.isScrolled()) {
				// keep dragging while the finger stays on the pulled side of the anchor
				if (State.Dragging == state
						&& ((Mode.Start == mode3 && 0 < axisCurrent - axisAnchor)
								|| (Mode.End == mode3 && 0 > axisCurrent - axisAnchor))) {
					// Moving back toward the anchor passes true; moving farther from it passes
					// false.
					if ((Mode.Start == this.mode3 && 0 > axisCurrent - axisPrev)
							|| (Mode.End == this.mode3 && 0 < axisCurrent - axisPrev)) {
						onDragOffset(axisCurrent - axisAnchor, mode3, true);
					} else {
						onDragOffset(axisCurrent - axisAnchor, mode3, false);
					}
					break;
				}
				// Reached when the finger crossed back over the anchor or the gesture was dropped:
				// the container snaps to 0. Only Idle or Reset fall through to a fresh drag
				// attempt.
				if (State.Idle != state) {
					state = State.Idle;
					anchorPoint.set(0, 0);
					this.scrollToOffset(0, false);
					break;
				}
			}
			// try to drag from scratch
			if (0 == axisAnchor) {
				this.anchorPoint.set(this.currentPoint);
			}
			// Start wins when both directions qualify. Setting Dragging scrolls nothing yet; the
			// next MOVE measures from the anchor just stored.
			this.mode3 = this.canDrag(Mode.Start) ? Mode.Start
					: (this.canDrag(Mode.End) ? Mode.End : Mode.Never);
			if (Mode.Never == mode3) {
				this.anchorPoint.set(0, 0);
				break;
			}
			state = State.Dragging;
			break;
		}
		previousPoint.set(currentPoint);
		return State.Dragging == state;
	}

	@Override
	protected void onDragOffset(float offset, Mode mode, boolean animation) {
		// The drag background is set on every move; clearBackgroundIfNotScrollable may remove it
		// once the container settles at 0.
		setBackground(dragBackground);

		this.mode3 = mode;
		// For example, a 150 px pull with a factor of 2 gives 75. Under Start or End, the
		// container scrolls only for a matching drag mode; Both and Never scroll for either mode,
		// and other modes do not scroll. The listener is notified in every case.
		this.pullSteps = (int) (Math.abs(offset) / this.bounceFactor);
		switch (this.mode) {
		case Start:
			if (Mode.Start == mode)
				applyState(State.Dragging, false);
			break;
		case End:
			if (Mode.End == mode)
				applyState(State.Dragging, false);
			break;
		case Both:
		case Never:
			applyState(State.Dragging, false);
			break;
		default:
			break;
		}
		if (null != pullListener) {
			pullListener.onProgress(originView, pullSteps, mode, State.Dragging);
		}
	}

	protected void onChildAdded(ViewGroup parent, View child) {

	}

	@Override
	protected boolean canDrag(Mode mode) {
		if (state == State.Drop) {
			return false;
		}
		boolean arriveVerticalThredhold = Math.abs(currentPoint.y - downPoint.y) > touchSlop;
		boolean arriveHorizontalThredhold = Math.abs(currentPoint.x - downPoint.x) > touchSlop;
		boolean supported = this.getMode().contains(mode);
		boolean scrollable = this.canScrollFrom(mode);
		if (Mode.Start == mode) {
			if (scrollable) {
				return false;
			}
			// In strict mode, a sideways move past the slop on a vertical layout marks the gesture
			// Drop. The next MOVE in handleTouch turns that into Idle.
			if (strictMode && Orientation.VERTICAL == getDefaultOrientation() && arriveHorizontalThredhold) {
				state = State.Drop;
				return false;
			}
			return supported && touchSlop < currentPoint.y - downPoint.y;
		} else {
			if (scrollable) {
				return false;
			}
			if (strictMode && Orientation.VERTICAL == getDefaultOrientation() && arriveHorizontalThredhold) {
				state = State.Drop;
				return false;
			}
			return supported && -touchSlop > currentPoint.y - downPoint.y;
		}
	}

	protected final boolean isContentAtEdge() {
		return 
				(Orientation.VERTICAL == this.getDefaultOrientation() && 0 != this.getScrollY())
				|| (Orientation.HORIZONTAL == this.getDefaultOrientation() && 0 != this.getScrollX());
	}

	protected boolean canScrollFrom(Mode mode) {
		if (Mode.Start == mode) {
			// Direction -1 means toward the top or left and 1 toward the bottom or right, as
			// View.canScrollVertically and canScrollHorizontally define them.
			return (Orientation.VERTICAL == this.getDefaultOrientation() && originView.canScrollVertically(-1))
					|| (Orientation.HORIZONTAL == this.getDefaultOrientation()
							&& originView.canScrollHorizontally(-1));
		} else {
			return (Orientation.VERTICAL == this.getDefaultOrientation() && originView.canScrollVertically(1))
					|| (Orientation.HORIZONTAL == this.getDefaultOrientation()
							&& originView.canScrollHorizontally(1));
		}
	}

	public DragBase(Context context, AttributeSet atts) {
		super(context, atts);
		this.viewClass = (Class<T>) MiscUtils.getSuperTypeArgument(getClass(), 0);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(atts, R.styleable.DragToRefreshBase);
		// Styleable index 1 holds the mode and index 0 the drag color, where 0 means no drag
		// background. Index 2 says whether that background stays on permanently.
		this.mode = Mode.getMode(a.getInt(1, mode.value));
		int color = a.getColor(0, 0);
		if(0 != color) {
			dragBackground = new ColorDrawable(color);
		}
		backgroundEnabled = a.getBoolean(2, false);
		if(null == this.getBackground() && backgroundEnabled) {
			this.setBackground(dragBackground);
		}
		a.recycle();
		// createContentView runs inside this constructor, before subclass field initializers.
		// Adding the view triggers onViewAdded, which confirms it as originView.
		this.originView = this.createContentView(context, atts);
		if(null != this.originView) {
			originView.setId(NO_ID);
			originView.setClickable(true);
			this.addView(originView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onModeChanged(Mode mode) {
		log.debug("reset: " + mode);
		// The scroll back is smooth only when a drag was in progress; the listener receives the
		// last pullSteps.
		this.applyState(State.Reset, this.state != State.Reset);
		if (null != pullListener) {
			pullListener.onProgress(originView, pullSteps, mode, State.Reset);
		}
	}

	@Override
	protected boolean isScrolled() {
		return Mode.Disable != this.mode;
	}

	@Override
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			this.postInvalidate();
		} else if(0 == this.getScrollY() && 0 == this.getScrollX()){
			clearBackgroundIfNotScrollable();
		}
		super.computeScroll();
	}

	protected void clearBackgroundIfNotScrollable() {
		// A permanent background is kept. Otherwise the drag background is cleared only while it
		// is still set and the content cannot scroll in at least one direction.
		if(backgroundEnabled) return;
		if(dragBackground == getBackground() && ((Orientation.VERTICAL == getDefaultOrientation() && !originView.canScrollVertically(-1))
				|| (Orientation.HORIZONTAL == getDefaultOrientation() && !originView.canScrollHorizontally(-1))
				|| (Orientation.VERTICAL == getDefaultOrientation() && !originView.canScrollVertically(1))
				|| (Orientation.HORIZONTAL == getDefaultOrientation() && !originView.canScrollHorizontally(1)))) {
			this.setBackground(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// handleTouch sees every event first. While the container is scrolled off 0, the event is
		// consumed here and never reaches the children.
		this.handleTouch(event);
		return this.isContentAtEdge() || super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.isContentAtEdge() || super.onInterceptTouchEvent(event);
	}

	@Override
	public final void onViewAdded(View child) {
		super.onViewAdded(child);
		// Every child seen here is tagged, so onViewRemoved skips onChildRemoved for it. Other
		// children are removed, passed to onChildAdded, then moved into originView if still
		// detached. A later child of type T replaces originView.
		child.setTag(true);
		if (child == originView || this.viewClass.isInstance(child)) {
			originView = (T) child;
			originView.setOverScrollMode(Mode.Disable != this.mode ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		} else {
			this.removeView(child);
		}
		this.onChildAdded(this, child);
		// put parsed layout child view in base layout
		if (child.getParent() == null && this.originView instanceof ViewGroup) {
			((ViewGroup) this.originView).addView(child);
		}
	}

	@Override
	public final void onViewRemoved(View child) {
		super.onViewRemoved(child);

		if (child.getTag() == null) {
			this.onChildRemoved(this, child);
		}
	}

	protected void onChildRemoved(ViewGroup parent, View child) {

	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setPullEventListener(ProgressListener<T> listener) {
		this.pullListener = listener;
	}

	protected final void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

}
