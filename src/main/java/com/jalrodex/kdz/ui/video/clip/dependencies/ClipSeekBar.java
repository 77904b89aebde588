/*
 * Draws a seek bar whose track is a strip of video thumbnails, with a TrimBlock overlay and a
 * ProgressIndicator on top. setClipData must supply the times, reader, settings, shared thumbnail
 * list and block before the first usable measure, since onMeasure does nothing while the block is
 * null. The first usable measure sizes the track and block, then updateClipLayout configures the
 * ClipSettings and starts the ThumbnailReader, whose frames come back through onBitmapReady into
 * the shared list. Touches go to the block first and fall back to the base seek bar.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.custom.seek.SeekBarView;

import java.util.Vector;

public final class ClipSeekBar extends SeekBarView implements BitmapCallback {

    private final Logger logger2 = Logger.forObject(ClipSeekBar.this);

    /**
     * playPosition and the in, out and left-limit times are in ClipSettings time units;
     * updateClipLayout divides them by its time scale to get pixel positions for the block.
     */
    private long playPosition;
    private long inPoint, outPoint;
    private long leftLimit;
    private ThumbnailReader thumbReader;
    private ClipSettings mediaSource;

    private Paint paint = new Paint();

    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    private Bitmap defaultThumb;
    private Vector<Bitmap> thumbs = new Vector<Bitmap>();

    private float trackHeight;

    private final Path clipPath = new Path();
    private float paddingDivisor = 11f;
    private ProgressIndicator indicator;

    private TrimBlock clipBlock;

    public ClipSeekBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        indicator = new ProgressIndicator(ctx);
        setScrollMode(true);
        disable();
        setFlingEnable(false);
        setOffsetLimit(0);
        setOrigin(0);
        defaultThumb = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.media_default_icon);
    }

    /**
     * A thumbnail slot is as wide as the track height times the video aspect ratio, and the
     * content length is the view width less both handle widths and a ViewUtils margin. With a
     * 60000 duration, 800 px of content and 80 px slots there are 10 slots, so configure receives
     * 6000 time units per slot.
     */
    protected void updateClipLayout() {
        final MetaData metaData = mediaSource.getMetaData();
        final float itemWidth = trackHeight * metaData.ratio;
        final float _contentLength = getMeasuredWidth() - clipBlock.handleWidth * 2 - ViewUtils.percentToPx(getContext(), 20);
        mediaSource.configure(metaData.duration / (_contentLength / itemWidth), itemWidth, trackHeight, 0);
        setContentLength((int) Math.round(_contentLength));

        final float timeScale = mediaSource.getTimeScale();
        clipBlock.setLimits(getOrigin(), _contentLength, -1, inPoint / timeScale, outPoint / timeScale, leftLimit / timeScale);
        clipBlock.setSelection(playPosition / timeScale, inPoint / timeScale, true, true);

        // Thumbnails are requested only while the list is empty; a non-empty list handed in
        // through setClipData is drawn as it is and no reader is started.
        if (mediaSource.isValid() && thumbs.isEmpty()) { // 加载画面
            thumbs.ensureCapacity(mediaSource.getFrameCount());
            // The reader must be started first, because requestThumbs returns at once while it is
            // not running; the request is posted 500 ms later and begins 50 ms into the video.
            thumbReader.start(ClipSeekBar.this);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    thumbReader.requestThumbs(50, metaData.duration, mediaSource.getFrameInterval());
                }
            }, 500);
        }
    }

    /**
     * Only references are stored; thumbs replaces the list the field was created with, so frames
     * the reader delivers land in the caller's list.
     */
    public void setClipData(long position, long left, long right, long limit, ThumbnailReader decoder, ClipSettings info, Vector<Bitmap> thumbs, TrimBlock block) {
        this.playPosition = position;
        this.inPoint = left;
        this.outPoint = right;
        this.leftLimit = limit;
        thumbReader = decoder;
        this.mediaSource = info;
        this.thumbs = thumbs;
        clipBlock = block;
    }

    /**
     * Runs on the main thread because the reader posts each frame through a main-looper handler; a
     * frame can be null when decoding failed, and onDraw shows the default icon for such entries.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // 逐帧追加缩略图
        thumbs.add(bitmap);
        invalidate();
    }

    /**
     * 显示或隐藏播放指示器
     */
    public void setIndicatorActive(boolean active) {
        indicator.setActive(active);
    }

    public float getBlockWidth() {
        return clipBlock.selectedLength;
    }

    public float getLeftBlockRight() {
        return clipBlock.frameRect.right;
    }

    public float getRightBlockLeft() {
        return clipBlock.selectionRect.left;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        // Every frame slot gets an equal share of the content length; a slot with no decoded
        // bitmap yet, or a null one, shows the default icon.
        final float itemWidth = getContentLength() / mediaSource.getFrameCount();
        final int restoreCount = canvas.save();
        canvas.translate(clipBlock.handleWidth, getMeasuredHeight() / paddingDivisor);
        for (int i = 0; i < mediaSource.getFrameCount(); ++i) {
            final Bitmap frame;
            if (i < thumbs.size() && null != thumbs.get(i)) {
                frame = thumbs.get(i);
            } else {
                frame = defaultThumb;
            }

            srcRect.set(0, 0, frame.getWidth(), frame.getHeight());
            dstRect.set(0, 0, itemWidth, trackHeight);
            // The last slot is stretched to the content length so that rounding of slot positions
            // leaves no gap at the right end.
            if (i == mediaSource.getFrameCount() - 1) {
                dstRect.left = Math.round(i * itemWidth + getOffset() + getOrigin());
                dstRect.right = getContentLength();
            } else {
                dstRect.offsetTo(Math.round(i * itemWidth + getOffset() + getOrigin()), 0);
            }
            canvas.drawBitmap(frame, srcRect, dstRect, paint);
        }
        canvas.restoreToCount(restoreCount);
        clipBlock.drawBlocks(canvas);
        indicator.draw(canvas, clipBlock.handleWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
            return;
        }
        // Layout runs once: it is skipped until the block exists, for heights of 500 px or more or
        // of zero, and after an earlier pass has set trackHeight.
        if (null == clipBlock) {
            return;
        } else if (getMeasuredHeight() >= 500 || getMeasuredHeight() <= 0) {
            return;
        } else if (0 != trackHeight) {
            return;
        }

        // With the divisor of 11, a 110 px tall view gets 10 px padding and a 90 px track; the
        // block receives paddingY itself as its divisor argument.
        final float paddingY = getMeasuredHeight() / paddingDivisor;
        trackHeight = getMeasuredHeight() - 2 * paddingY;
        // 同步剪辑块的layout和偏移位置
        clipBlock.layoutBlocks(getMeasuredWidth(), getMeasuredHeight(), paddingY);
        // 同步提示标志
        indicator.setSize(getMeasuredWidth(), getMeasuredHeight());
        // 裁剪ViewPath
        clipPath.reset();
        clipPath.moveTo(clipBlock.handleWidth, 0);
        clipPath.addRoundRect(new RectF(0, 0, getContentLength(), trackHeight), 5, 5, Path.Direction.CW);
        updateClipLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInEditMode()) {
            return true;
        }

        if (null != clipBlock) {
            boolean blockTouched = false;
            // While the bar is already seeking the block gets no events, and once the block takes
            // an event the bar's own scrolling is disabled.
            if (!isSeeking()) {
                // 优先处理剪辑块的拖拽
                blockTouched = clipBlock.onTouchEvent(event);
            }

            if (blockTouched) {
                disable();
            } else {
                super.onTouchEvent(event);
            }
        }
        // Every event is consumed and triggers a redraw, even when no block has been set.
        invalidate();
        return true;
    }
}
