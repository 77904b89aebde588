/*
 * A BlockSlider that draws a trim selection over the thumbnail track: two handle bitmaps, dark
 * masks outside the selection and white strips joining the handles along the top and bottom.
 * onTouchEvent records which handle a press hit, clampStart then moves or resizes according to
 * that handle and the base drag mode, and layoutBlocks scales the handles to the height
 * ClipSeekBar measures.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalrodex.kdz.R;
import com.quaneto.tools.media.BitmapUtils;

/**
 * 剪辑块，辅助进行视频Seek操作
 */
public final class TrimBlock extends BlockSlider<Void> {
    // 左右拖拉点图片
    private Bitmap leftHandle, rightHandle;

    private boolean touching;
    private float handleHeight2;
    private float heightDivisor;
    public boolean moved;
    /**
     * Keeps the last drag mode of 2 or 4 that resolveDragMode returned on a press; it starts at 2.
     */
    private int activeHandle = 2;

    public TrimBlock(Context context, String wKey, OnBlockSlideListener listener) {
        super(context, wKey, listener);

        enabled = true;
        setSideLocks(false, true, false);
    }

    @Override
    public void loadHandleSize() {
        final int maxReqHeight = 50;
        leftHandle = BitmapUtils.decodeResource(context.getResources(), R.mipmap.icon_clip_block_left, maxReqHeight);
        rightHandle = BitmapUtils.decodeResource(context.getResources(), R.mipmap.icon_clip_block_right, maxReqHeight);
        // Both handles take their size from the left bitmap.
        handleWidth = leftHandle.getWidth();
        handleHeight = leftHandle.getHeight();
    }

    public void clampStart(float count) {
        // Handle 2 moves the block unless the base drag mode is 4, and handle 4 resizes it unless
        // the drag mode is 2; either way moved is set and event 16 is sent with the handle.
        if (2 == activeHandle && 4 != dragMode) {
            moveBy(count);
        } else if (4 == activeHandle) {
            if (2 != dragMode) {
                resizeBy(count);
            }
        }
        moved = true;
        notifyBlockSlide(16, activeHandle);
    }

    void layoutBlocks(int w, int h, float divisor) {
        super.setOffsets(w, h);
        heightDivisor = divisor;
        // h divided by divisor serves as the padding, and ClipSeekBar passes paddingY as divisor:
        // for h 110 and divisor 10 the handles become 88 px tall.
        handleHeight2 = h - h / divisor * 2;
        // 等比缩放图片
        final float scaleR = handleHeight2 / handleHeight;
        handleWidth = handleWidth * scaleR;
        handleHeight = handleHeight * scaleR;

        frameRect.set(0, 0, handleWidth, handleHeight);
        selectionRect.set(frameRect);
    }

    public void drawBlocks(Canvas canvas) {
        final int restoreCount = canvas.save();
        canvas.translate(0, offsetY / heightDivisor);
        final float x2 = paddingStart + paddingEnd + position;
        bgRect.set(x2, 0, x2 + selectedLength, handleHeight2);

        // The semi-transparent masks cover the track outside the selection, inset 5 px top and
        // bottom, and each overlaps its handle by 5 px.
        bgPaint.setColor(0xAF000000);
        bgPaint.setStyle(Paint.Style.FILL);
        // draw mask
        canvas.drawRect(handleWidth, 5, bgRect.left + 5, handleHeight2 - 5, bgPaint); // 左侧掩码
        canvas.drawRect(bgRect.right + handleWidth * 2 - 5, 5, offsetX - handleWidth + 5, handleHeight2 - 5, bgPaint); // 右侧掩码

        if (enabled) {
            // 左侧剪辑滑块
            if (!sideLocks[0]) {
                frameRect.offsetTo(bgRect.left, 0);
                canvas.drawBitmap(leftHandle, handleRect, frameRect, outlinePaint);
            }

            // 右侧剪切线
            if (!sideLocks[2]) {
                selectionRect.offsetTo(bgRect.right + handleWidth, 0);
                canvas.drawBitmap(rightHandle, initialRect, selectionRect, handlePaint);
            }
        }

        // 顶部底部白底
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);

        final float LINE_WIDTH = handleWidth / 3;
        // The strips reach a third of a handle width into each handle, using the handle rects as
        // placed above, or as left by an earlier draw when that side is locked.
        RectF rtPath = new RectF(frameRect.right - LINE_WIDTH, 0, selectionRect.left + LINE_WIDTH, 5);
        RectF rbPath = new RectF(frameRect.right - LINE_WIDTH, handleHeight2 - 5, selectionRect.left + LINE_WIDTH, handleHeight2);

        // 与左右游标连通,避免因拖拉点的偏移，导致底部轨道出现断层
        canvas.drawRect(rtPath, bgPaint);
        canvas.drawRect(rbPath, bgPaint);
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // moved is cleared on each event, so it stays true only when clampStart runs after this
        // event.
        moved = false;
        if (MotionEvent.ACTION_DOWN == e.getActionMasked()) {
            final int mode = resolveDragMode(e);
            // Other modes leave activeHandle at its last value.
            if (2 == mode || 4 == mode) {
                activeHandle = mode;
            }
            touching = true;
        } else if (MotionEvent.ACTION_UP == e.getActionMasked() || MotionEvent.ACTION_CANCEL == e.getActionMasked()) {
            touching = false;
        }
        // ClipSeekBar uses this result to decide whether the block took the touch.
        return super.onTouchEvent(e);
    }
}
