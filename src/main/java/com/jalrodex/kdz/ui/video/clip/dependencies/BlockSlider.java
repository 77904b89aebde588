/*
 * Tracks a selection block on a horizontal track as a start offset (position) plus a length, kept
 * inside 0..totalLength and between minLength and maxLength. Touches run through onTouchEvent. A
 * down picks the grabbed part with resolveDragMode. Each move then feeds the x movement since the
 * last event into onDrag, which shifts the start edge, the end edge or the whole block. The
 * listener hears when a drag begins, on each later move of an active drag, and on release.
 * setLimits must supply a nonzero totalLength and setSelection must enable the slider before
 * touches do anything; moveBy and resizeBy apply the edge rules of onDrag without a touch.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalrodex.kdz.R;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.BitmapUtils;

public abstract class BlockSlider<DATA> {

    /**
     * Pixel size of the handle bitmap, filled by loadHandleSize; the edge hit zones and the
     * initial rectangles depend on it.
     */
    public float handleWidth;
    public float handleHeight;
    private final Logger logger = Logger.forObject(this);
    /**
     * Kind of event reported: 2 when a drag begins, 4 for each later move, 8 on release or cancel,
     * then back to 1.
     */
    private int actionType = 1;
    protected Context context;
    /**
     * X of the current gesture's down event; 0 doubles as "no gesture in progress", which makes
     * onTouchEvent clear the drag anchor.
     */
    private float downX;
    private boolean dragged;
    /**
     * Anchor x that onDrag subtracts from the event x; it moves to each event's x, so diffX is the
     * movement since the previous event.
     */
    private float dragStartX;
    private float fraction;
    private OnBlockSlideListener listener;
    /**
     * Locks for the start edge, the body and the end edge in that order; resolveDragMode never
     * picks a locked part.
     */
    protected final boolean[] sideLocks = new boolean[3];
    private boolean pushEnabled = false;
    protected String name;
    protected Paint bgPaint;
    protected Paint handlePaint;
    protected RectF frameRect;
    protected RectF bgRect;
    protected RectF selectionRect;
    /**
     * Active drag as resolveDragMode assigns it: 0 none, 1 whole block, 2 start edge, 4 end edge.
     */
    protected int dragMode = 0;
    /**
     * Mode picked on the down event; it becomes dragMode only once the finger actually moves.
     */
    protected int defaultDragMode = 2;
    protected float maxLength = 150.0F;
    protected float minLength = 150.0F;
    protected float selectedLength = 200.0F;
    protected float paddingStart;
    /**
     * Start of the selection along the track; hit tests turn it into a screen x as position +
     * paddingStart + paddingEnd.
     */
    protected float position;
    protected float paddingEnd;
    protected float totalLength;
    protected Paint outlinePaint;
    protected Rect initialRect;
    protected Rect handleRect;
    protected float offsetX;
    protected float offsetY;
    protected boolean enabled;

    public BlockSlider(Context context, String name, OnBlockSlideListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.name = name;
        // Must run before the rectangles below are built, since they take their size from
        // handleWidth and handleHeight.
        loadHandleSize();
        this.bgPaint = new Paint();
        this.bgPaint.setColor(-7740419);
        this.bgPaint.setAntiAlias(true);
        this.bgPaint.setAlpha(127);
        this.bgRect = new RectF();

        outlinePaint = handlePaint = new Paint();
        outlinePaint.setColor(Color.BLUE);
        outlinePaint.setAntiAlias(true);
        handleRect = initialRect = new Rect(0, 0, (int) handleWidth, (int) handleHeight);
        frameRect = new RectF(handleRect);
        selectionRect = new RectF(handleRect);

    }

    /**
     * Keeps the start where the whole block still fits on the track: with totalLength 1000 and
     * selectedLength 200, 900 becomes 800 and -5 becomes 0.
     */
    private float clampStart(float start) {
        if (start < 0) {
            start = 0;
        } else if (start > totalLength - selectedLength) {
            start = totalLength - selectedLength;
        }
        return start;
    }


    /**
     * Clamps selectedLength to its limits, re-fits position, and returns -1 at or below minLength,
     * 1 at or above maxLength, else 0. For example, min 100, max 300 and length 350 give length
     * 300 and return 1. Callers report this value as the resize direction.
     */
    private int normalizeLength() {
        int resizeDirection;
        if (selectedLength <= minLength) {
            resizeDirection = -1;
            selectedLength = minLength;
        } else if (selectedLength >= maxLength) {
            resizeDirection = 1;
            selectedLength = maxLength;
        } else {
            resizeDirection = 0;
        }
        position = clampStart(position);
        return resizeDirection;
    }

    /**
     * Applies the movement since dragStartX according to dragMode and does nothing without an
     * active drag; checkDragBounds runs first and may pin dragStartX before diffX is taken.
     */
    private void onDrag(MotionEvent event) {
        if (dragMode == 0) {
            return;
        }
        dragged = checkDragBounds(event);
        float diffX = event.getX() - dragStartX;
        switch (dragMode) {
            case 1:
                position += diffX;
                position = clampStart(position);
                break;
            case 2:
                // Start-edge drag: the end edge stays put while the start moves, so position and
                // selectedLength change by opposite amounts.
                if (position + diffX >= 0) {
                    if (selectedLength - diffX < minLength) {
                        // With push the start keeps moving at minimum length, shoving the whole
                        // block along before it is re-fitted to the track.
                        if (pushEnabled) {
                            position += diffX;
                            selectedLength = minLength;
                            position = clampStart(position);
                        } else {
                            // Without push the start stops where the length reaches minLength:
                            // position 100, length 200, min 150 and diffX 80 give position 150,
                            // length 150, with the end still at 300.
                            position += (selectedLength - minLength);
                            selectedLength = minLength;
                        }
                    } else {
                        if (selectedLength - diffX > maxLength) {
                            position += (selectedLength - maxLength);
                            selectedLength = maxLength;
                        } else {
                            position += diffX;
                            selectedLength -= diffX;
                        }
                    }
                } else {
                    // Past the track start the start pins to 0 and the length grows by the old
                    // position, keeping the end fixed: position 30, length 200 becomes 0, 230.
                    selectedLength -= -position;
                    position = 0;
                }
                break;
            case 4:
                // End-edge drag changes only the length; an end past totalLength snaps to it, so
                // position 100, length 200, total 1000 and diffX 750 give length 900.
                if (position + selectedLength + diffX > totalLength) {
                    selectedLength = totalLength - position;
                } else {
                    if ((selectedLength + diffX) < minLength) {
                        if (pushEnabled) {
                            position += diffX;
                            position = clampStart(position);
                        }
                        selectedLength = minLength;
                    } else {
                        if ((selectedLength + diffX) > maxLength) {
                            selectedLength = maxLength;
                        } else {
                            selectedLength += diffX;
                        }
                    }
                }
        }


    }

    private float clampLength(float length) {
        if (length < minLength) {
            length = minLength;
        }
        if (length > maxLength) {
            length = maxLength;
        }
        return length;
    }

    /**
     * Checks whether the touch left the region allowed for the current mode, pins dragStartX to
     * that region's edge if so, and returns whether it did; every limit is a screen x that
     * includes both paddings.
     */
    private boolean checkDragBounds(MotionEvent event) {
        float x = event.getX();
        float validTouchWidth = paddingStart + paddingEnd + totalLength;
        float maxPos = validTouchWidth + handleWidth;
        float minPosStart = paddingStart + paddingEnd + position + minLength;
        float maxPosStart = paddingStart + paddingEnd + position + (selectedLength - minLength);
        switch (dragMode) {
            case 4:
                int compare = Float.compare(x, minPosStart);
                // A finger left of the minimum-length end pins the anchor there, one past maxPos
                // pins it to maxPos, otherwise the anchor is untouched.
                dragStartX = compare < 0 ? minPosStart : x > maxPos ? maxPos : dragStartX;
                dragged = compare < 0 || x > maxPos;
                break;
            case 1:
                int i = -1;
                if (x > paddingStart + paddingEnd) {
                    i = 1;
                } else if (x == paddingStart + paddingEnd) {
                    i = 0;
                }
                dragStartX = i < 0 ? selectedLength / 2 + paddingStart + paddingEnd : x > maxPos ? maxPos - selectedLength / 2 : dragStartX;
                dragged = i < 0 || x > maxPos;
                break;
            case 2:
                int side = -1;
                if (x > paddingStart + paddingEnd) {
                    side = 1;
                } else if (x == paddingStart + paddingEnd) {
                    side = 0;
                }
                dragStartX = side < 0 ? paddingStart + paddingEnd : x > maxPosStart ? maxPosStart : dragStartX;
                dragged = side < 0 || x > maxPosStart;
                break;
        }
        return dragged;
    }


    /**
     * Decodes the handle image only to read its pixel size.
     */
    public void loadHandleSize() {
        Resources res = context.getResources();
        Bitmap handleBmp = BitmapUtils.decodeResource(res, R.mipmap
                .media_edit_seek_bar_hand, 50);
        this.handleWidth = (float) handleBmp.getWidth();
        this.handleHeight = (float) handleBmp.getHeight();
    }

    /**
     * @param paddingStart  轨道左边距
     * @param totalLength   轨道总长度
     * @param paddingEnd    轨道右边距
     * @param selectedLength 选中区域（滑块）的总长度
     * @param minLength     选中区域的最小长度
     * @param maxLength     选中区域的最大长度
     */
    public void setLimits(float paddingStart, float totalLength, float paddingEnd, float selectedLength, float minLength, float maxLength) {

        // -1 in any argument keeps that limit's current value, so a caller can change just one.
        if (-1 != paddingStart) {
            this.paddingStart = paddingStart;
        }
        if (-1 != totalLength) {
            this.totalLength = totalLength;
        }
        if (-1 != paddingEnd) {
            this.paddingEnd = paddingEnd;
        }
        if (-1 != selectedLength) {
            this.selectedLength = selectedLength;
        }
        if (-1 != minLength) {
            this.minLength = minLength;
        }
        if (-1 != maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Sets start and length (-1 keeps the current value), clamps them and sets the flag that gates
     * onTouchEvent; the listener is told only when both enabled and callback are true.
     */
    void setSelection(float start, float length, boolean enabled, boolean callback) {
        if (-1 != start)
            this.position = start;
        if (-1 != length)
            this.selectedLength = length;
        // The start is clamped against the old length first; when a callback follows, clampBounds
        // re-fits it against the final length.
        this.position = clampStart(this.position);
        this.selectedLength = clampLength(this.selectedLength);
        this.enabled = enabled;
        if (enabled && callback) {
            clampBounds();
            // Fraction is start over track length, e.g. 250 / 1000 = 0.25; the resize direction is
            // always reported as 0 here.
            listener.onBlockSlide(16, 1, this.position, this.selectedLength, this.position / totalLength, 0);
        }
    }

    /**
     * Re-clamps and reports with action 16 and the given mode; Java evaluates arguments left to
     * right, so position, length and fraction are read before normalizeLength can change them.
     */
    public void notifyBlockSlide(int index, int dragMode) {
        clampBounds();
        listener.onBlockSlide(16, dragMode, position, selectedLength, position / totalLength, normalizeLength());
    }

    public void setSideLocks(boolean startLock, boolean centerLock, boolean endLock) {
        sideLocks[0] = startLock;
        sideLocks[1] = centerLock;
        sideLocks[2] = endLock;
    }

    /**
     * Action codes are the MotionEvent constants 0 down, 1 up, 2 move, 3 cancel. Returns true only
     * while a drag mode is set, so the up event itself returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }

        // Outside a gesture the anchor is cleared; inside one, a cleared anchor is reset to this
        // event's x so the event adds no movement.
        if (0 == this.downX) {
            this.dragStartX = 0;
        }
        if (0 == this.dragStartX && 0 != this.downX) {
            this.dragStartX = event.getX();
        }
        // Movement is applied before the switch, so every report below carries the moved values.
        onDrag(event);
        switch (event.getAction()) {
            case 0:
                this.downX = event.getX();
                defaultDragMode = resolveDragMode(event);
                break;
            case 1:
            case 3:
                // The fraction follows the dragged edge: position 100, length 200, total 1000 give
                // 0.3 for an end-edge drag and 0.1 otherwise.
                this.fraction = (4 == dragMode ? this.position + this.selectedLength : this.position) / this.totalLength;
                actionType = 8;
                if (dragMode != 0) {
                    this.listener.onBlockSlide(this.actionType, this.dragMode, this.position, this.selectedLength, this.fraction, normalizeLength());
                }
                this.actionType = 1;
                // Clearing downX and dragMode ends the gesture, so the next down picks a mode
                // afresh.
                this.downX = 0;
                dragMode = 0;
                break;
            case 2:
                if (0 == this.downX) {
                    this.downX = event.getX();
                }
                // The first move away from downX starts the drag in the mode picked on down and
                // reports action 2 instead of 4; a mode of 0 reports nothing.
                if (dragMode == 0 && 0 < Math.abs(event.getX() - this.downX)) {
                    dragMode = defaultDragMode;
                    actionType = 2;
                    fraction = (4 == dragMode ? position + selectedLength : position) / totalLength;
                    if (dragMode != 0) {
                        listener.onBlockSlide(this.actionType, this.dragMode, this.position, this.selectedLength, this.fraction, this.normalizeLength());
                        break;
                    }
                }

                this.fraction = (4 == this.dragMode ? this.position + this.selectedLength : this.position) / this.totalLength;
                actionType = 4;
                if (dragMode != 0) {
                    this.listener.onBlockSlide(this.actionType, this.dragMode, this.position, this.selectedLength, this.fraction, normalizeLength());
                }
        }
        // After a pinned event the anchor is zeroed so the next event re-anchors; otherwise this x
        // is the base for the next delta.
        this.dragStartX = this.dragged ? 0 : event.getX();
        clampBounds();
        return dragMode != 0;
    }

    /**
     * The start edge is tested before the end edge and the body, so overlapping hit zones favour
     * the start edge; a miss keeps the current dragMode.
     */
    protected int resolveDragMode(MotionEvent event) {
        // 拖动判断，获取横坐标
        int mode = dragMode;
        float x = event.getX();

        // 算出当前滑块的开始位置 position + paddingStart + paddingEnd
        float startX = position + paddingStart + paddingEnd;

        // 左侧部分拖动
        if (!sideLocks[0] && Math.abs(startX - x) < handleWidth / 2 + 40) {
            return 2;
        }

        // 右侧部分拖动
        if (!sideLocks[2] && Math.abs(startX + selectedLength + handleWidth - x) < handleWidth / 2 + 40) {
            return 4;
        }

        // 移动部分拖动
        if (!sideLocks[1] && x > startX && x < startX + selectedLength) {
            return 1;
        }

        return mode;
    }

    /**
     * Length is clamped first so clampStart measures against the final length.
     */
    void clampBounds() {
        selectedLength = clampLength(selectedLength);
        position = clampStart(position);
    }

    /**
     * Moves the start edge by move while holding the end, using the start-edge rules of onDrag
     * without the touch anchor.
     */
    public void moveBy(float move) {
        // 检测移动的坐标
        if (position + move < 0) {
            // 左边界
            selectedLength = selectedLength - (-position);
            position = 0;
        } else if ((selectedLength - move) < minLength) {
            // 自身最小坐标
            if (pushEnabled) {
                position = position + move;
                selectedLength = minLength;
                position = clampStart(position);
            } else {
                position = position + (selectedLength - minLength);
                selectedLength = minLength;
            }
        } else {
            // 自身最大坐标
            if ((selectedLength - move) > maxLength) {
                position = position + (selectedLength - maxLength);
                selectedLength = maxLength;
            } else {
                position = position + move;
                selectedLength = selectedLength - move;
            }
        }
    }

    void setOffsets(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Moves the end edge by delta with the end-edge rules of onDrag, e.g. length 200, delta -120
     * and min 150 give 150.
     */
    public void resizeBy(float delta) {
        if ((position + selectedLength + delta) > totalLength) {
            selectedLength = totalLength - position;
        } else {
            if ((selectedLength + delta) < minLength) {
                if (pushEnabled) {
                    position += delta;
                    position = clampStart(position);
                }
                selectedLength = minLength;
            } else {
                if ((selectedLength + delta) > maxLength) {
                    selectedLength = maxLength;
                } else {
                    selectedLength += delta;
                }
            }
        }

    }

    /**
     * Gets the action kind, drag mode, start, length, fraction of totalLength and the -1/0/1
     * resize direction.
     */
    public interface OnBlockSlideListener {
        void onBlockSlide(int actionType, int dragMode, float position, float selectedLength, float fraction, int resizeDirection);
    }
}
