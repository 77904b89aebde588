/*
 * A horizontal seek view with two touch modes, chosen by scrollMode. In scroll mode a drag moves
 * offset, the content's horizontal shift, and a fling animates it through a Scroller that onDraw
 * advances. In progress mode the touch x maps to a progress from 0 to progressLimit. Both modes
 * report STARTED, MOVING and STOPPED with a 0 to 1 percent to the seek listener and to
 * onStateChanged, while fling frames go to the fling listener. Zero in downX, downY, lastX and
 * lastY means unset, and ACTION_UP or ACTION_CANCEL resets them.
 */
package com.quaneto.ui.custom.seek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.quaneto.tools.log.Logger;
import com.quaneto.ui.custom.PanelView;

public class SeekBarView extends PanelView {

    private static final Logger logger = Logger.forClass(SeekBarView.class);

    protected ProgressListener seekListener;
    protected FlingListener flingListener;

    private GestureDetector gestureDetector = null;

    /**
     * Fling state and drag state are tracked apart; isSeeking checks both.
     */
    private int scrollState = SeekStates.IDLE;
    private int changeState = SeekStates.IDLE;

    //max seekbar progress
    private int maxProgress = 100;
    //progress right limit
    private int progressLimit = maxProgress;

    private int progress;
    private int offset;
    private int origin;
    private int offsetLimit;
    private int contentLength;
    private float minTriggerDistance = 15f;
    private boolean scrollMode;
    private boolean flingEnabled;
    private boolean enabled = true;
    private float downX, downY, lastX, lastY;
    private boolean smoothEnabled;

    private Scroller smoothScroller;
    private Scroller scroller;
    private boolean dragging;

    private com.quaneto.ui.custom.seek.SeekBarAdapter adapter;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        smoothScroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new FlingDetector());
    }

    /**
     * Before a drag starts this returns the current progress. In scroll mode it first pulls offset
     * into [-contentLength + offsetLimit, 0], then returns the x movement since lastX. It returns
     * 0 when offset sits on a bound and the finger pushes past it. For example, contentLength 1000
     * and offsetLimit 200 stop leftward drags at -800.
     */
    private int computeOffsetDelta(float newX) {
        if (!dragging) {
            return progress;
        }
        do {
            int delta;
            final int canvasWidth = getMeasuredWidth();
            if (scrollMode) {
                //x delta
                delta = (int) (newX - lastX);

                if(offset < -contentLength + offsetLimit){
                    offset = -contentLength + offsetLimit;
                } else if (offset > 0) {
                    offset = 0;
                }
                // no further movement past either bound
                final boolean offsetBound = ((offset == -contentLength + offsetLimit && delta < 0)
                        || (offset == 0 && delta > 0));
                if(offsetBound){
                    break;
                }
                return delta;
            } else {
                //calculate one percent width
                final float onePercentWidth = (
                        canvasWidth - getPaddingLeft() - getPaddingRight()) * 1.0f / maxProgress;
                // Progress mode example: width 520 with 10 px padding on each side and maxProgress
                // 100 gives 5 px per step, so x 137 yields 27. Negative x yields 0, and results
                // above progressLimit are capped.
                delta = (int) (newX / onePercentWidth);
                if(delta < 0) {
                    break;
                }
                return progressLimit < delta ? progressLimit : delta;
            }
        } while (false);

        return 0;
    }

    /**
     * Bounds offset to [-contentLength, 0] without using offsetLimit; fling frames, setOffset and
     * getOffset use it.
     */
    private int clampOffset(int value){
        if(value < -contentLength){
            return -contentLength;
        }
        return value > 0 ? 0 : value;
    }

    /**
     * Runs only while a scroll-mode drag is under way and fling is enabled. The Scroller flings
     * offset horizontally between -contentLength and 0, and onDraw picks up its frames after the
     * invalidate.
     */
    private void startFling(float velocityX) {
        if (flingEnabled && dragging) {
            scroller.fling(offset, 0, (int) velocityX, 0, -contentLength, 0, 0, 0);
            scrollState = SeekStates.STARTED;
            if (flingListener != null) {
                flingListener.onScrollChanged(scrollState, Math.abs(offset * 1.0f / contentLength));
            }
            onStateChanged(scrollState);
            invalidate();
        }
    }

    protected void onStateChanged(int state) {
    }

    /**
     * True when the press landed on the shifted content, between origin + offset and origin +
     * offset + contentLength.
     */
    private boolean isDownInRange(){
        return downX >= (origin + offset) && downX <= (contentLength + offset + origin);
    }

    private void handleScrollTouch(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getActionMasked();
        // Ignores secondary pointers. Once lastY has recorded a vertical move past the threshold,
        // it also ignores further down and move events until up or cancel clears lastY, so a
        // vertical gesture cannot turn into a seek.
        if((0 != lastY && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) ||
                event.getActionIndex() > 0 ||
                action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_POINTER_UP){
            return;
        }

        //检测滑动事件
        gestureDetector.onTouchEvent(event);
        // The gesture detector has already seen this event, so on ACTION_UP a fling starts while
        // dragging is still true; dragging is reset only in the up case below.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any running fling.
                if (scroller.computeScrollOffset()) {
                    scroller.forceFinished(true);
                }
                downX = x;
                downY = y;
                lastY = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if(downX == 0){
                    downX = x;
                }
                if(downY == 0){
                    downY = y;
                }
                if(isDownInRange() || dragging) {
                    // Dragging begins once horizontal travel from downX exceeds
                    // minTriggerDistance, 15 px by default; the first such move reports STARTED
                    // and later ones report MOVING.
                    if (dragging || minTriggerDistance < Math.abs(x - downX)) {
                        // Seeds lastX if no earlier move has set it, so the delta starts from this
                        // point rather than from 0.
                        if(lastX == 0){
                            lastX = x;
                        }
                        offset += computeOffsetDelta(x);
                        if (dragging) {
                            changeState = SeekStates.MOVING;
                            if (seekListener != null) {
                                seekListener.onProgressChanged(changeState, Math.abs(offset * 1.0f / contentLength));
                            }
                            onStateChanged(changeState);
                        } else {
                            changeState = SeekStates.STARTED;
                            if (seekListener != null) {
                                seekListener.onProgressChanged(changeState, Math.abs(offset * 1.0f / contentLength));
                            }
                            onStateChanged(changeState);
                            dragging = true;
                        }
                    } else if (minTriggerDistance < Math.abs(y - downY)) {
                        // Vertical travel past the threshold before any drag records lastY, which
                        // the guard above then uses to drop the rest of the gesture.
                        lastY = y;
                    }
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changeState = SeekStates.STOPPED;
                // STOPPED reaches the seek listener only if a drag really started, but
                // onStateChanged always receives it.
                if (seekListener != null && dragging) {
                    seekListener.onProgressChanged(changeState, Math.abs(offset * 1.0f / contentLength));
                }
                changeState = SeekStates.IDLE;
                onStateChanged(SeekStates.STOPPED);
                downX = 0f;
                downY = 0f;
                lastX = 0f;
                lastY = 0f;
                dragging = false;
                break;
            default:
                break;
        }
    }

    private void handleProgressTouch(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getActionMasked();
        if((0 != lastY && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) ||
                event.getActionIndex() > 0 ||
                action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_POINTER_UP){
            return;
        }

        // Computed before the switch, while dragging still holds. On ACTION_UP a dragged touch
        // therefore commits its final x, and a tap with no drag leaves progress unchanged.
        final int computedX = computeOffsetDelta(x);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastY = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if(downX == 0){
                    downX = x;
                }
                if(dragging || (minTriggerDistance < Math.abs(x - downX))){
                    if (dragging) {
                        // MOVING is reported only when the step changes, not on every pixel.
                        if(progress != computedX) {
                            progress = computedX;
                            changeState = SeekStates.MOVING;
                            if (seekListener != null) {
                                seekListener.onProgressChanged(changeState, progress * 1.0f / maxProgress);
                            }
                            onStateChanged(changeState);
                        }
                    } else {
                        changeState = SeekStates.STARTED;
                        progress = computedX;
                        if (seekListener != null) {
                            seekListener.onProgressChanged(changeState, progress * 1.0f / maxProgress);
                        }
                        onStateChanged(changeState);
                        dragging = true;
                    }
                } else if (minTriggerDistance < Math.abs(y - downY)) {
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Unlike scroll mode, STOPPED goes to the seek listener on every up or cancel,
                // whether or not a drag happened.
                progress = computedX;
                changeState = SeekStates.STOPPED;
                if(seekListener != null) {
                    seekListener.onProgressChanged(changeState, progress * 1.0f / maxProgress);
                }
                changeState = SeekStates.IDLE;
                onStateChanged(SeekStates.STOPPED);
                downX = 0f;
                downY = 0f;
                lastY = 0f;
                lastX = 0f;
                dragging = false;
                break;
            default:
                break;
        }
    }

    public void disable(){
        enabled = false;
    }

    public boolean isSeeking(){
        // True while either a drag or a fling is in STARTED or MOVING.
        return SeekStates.isMoving(changeState) || SeekStates.isMoving(scrollState);
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Reading the offset also clamps the stored value to [-contentLength, 0].
     */
    public int getOffset() {
        offset = clampOffset(offset);
        return offset;
    }

    public int getOrigin(){
        return origin;
    }

    /**
     * Scroll mode gives |offset| / contentLength, so -250 of 1000 is 0.25; progress mode gives
     * progress / maxProgress.
     */
    public float getPercent(){
        if(scrollMode){
            return Math.abs(offset * 1.0f / contentLength);
        } else {
            return progress * 1.0f / maxProgress;
        }
    }

    public int getProgress() {
        return progress;
    }

    public int getProgressLimit(){
        return progressLimit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame of a running fling moves offset to the Scroller's clamped x, reports MOVING
        // and invalidates to request the next frame. The first frame after the fling ends reports
        // STOPPED once and returns to IDLE.
        if(flingEnabled) {
            if (scroller.computeScrollOffset()) {
                offset = clampOffset(scroller.getCurrX());
                scrollState = SeekStates.MOVING;
                onStateChanged(scrollState);
                if (flingListener != null) {
                    flingListener.onScrollChanged(scrollState, Math.abs(offset * 1.0f / contentLength));
                }
                invalidate();
            } else if (SeekStates.IDLE != scrollState){
                scrollState = SeekStates.STOPPED;
                onStateChanged(scrollState);
                if (flingListener != null) {
                    flingListener.onScrollChanged(scrollState, Math.abs(offset * 1.0f / contentLength));
                }
                scrollState = SeekStates.IDLE;
            }
        }

        // The smooth scroller moves offset the same way but sends no state callbacks.
        if(smoothEnabled) {
            if (smoothScroller.computeScrollOffset()) {
                offset = clampOffset(smoothScroller.getCurrX());
                invalidate();
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sets contentLength to the measured width only while it is 0; any earlier value, whether
        // set or measured, is kept.
        contentLength = contentLength == 0 ? getMeasuredWidth() : contentLength;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the touch, but only resets both states to IDLE.
        if(!enabled){
            changeState = SeekStates.IDLE;
            scrollState = SeekStates.IDLE;
        } else {
            if (scrollMode) {
                handleScrollTouch(event);
            } else {
                handleProgressTouch(event);
            }
        }
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setAdapter(com.quaneto.ui.custom.seek.SeekBarAdapter adapter){
        this.adapter = adapter;
        this.adapter.attach(this);
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setFlingEnable(boolean enabled) {
        flingEnabled = enabled;
    }

    public void setFlingListener(FlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setMinTriggerDis(int minTriggerDistance) {
        this.minTriggerDistance = minTriggerDistance;
    }

    public void setOffset(int offset) {
        this.offset = clampOffset(offset);
    }

    public void setOffsetLimit(int limitX){
        this.offsetLimit = limitX;
    }

    public void setOrigin(int origin){
        this.origin = origin;
    }

    /**
     * Scroll mode example: contentLength 1000 and percent 0.25 give offset -250, which is not
     * clamped. Progress mode truncates, so 0.275 of 100 gives 27.
     */
    public void setPercent(float percent){
        if(scrollMode){
            offset = -(int)(contentLength * percent);
        } else {
            progress = (int)(maxProgress * percent);
        }
        invalidate();
    }

    public void setProgressLimit(int limitX){
        this.progressLimit = limitX;
    }

    protected void setScrollMode(boolean scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setSeekListener(ProgressListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setSmoothEnable(boolean enabled){
        smoothEnabled = enabled;
    }

    public interface ProgressListener {
        void onProgressChanged(int state, float percent);
    }

    public interface FlingListener {
        void onScrollChanged(int state, float percent);
    }

    private final class FlingDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startFling(velocityX);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
