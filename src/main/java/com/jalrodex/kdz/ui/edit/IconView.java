/*
 * Draws an icon, which is either a rounded rectangle in a solid colour or a bitmap, with an
 * optional badge, two stroke rings, an overhanging corner drawable and a caption. It also acts as
 * a checkable view that toggles on click. onMeasure works out the content size from the icon size,
 * stroke width and text metrics, then fills the shared rects (mIconRect, mContentRect, mViewRect
 * and mTextRect). onDraw paints from those rects, so layout must run before a frame draws
 * correctly. The icon setters share mIconSize, which they only ever grow, and they request layout
 * when it grows and a redraw when the visible content changes.
 */
package com.jalrodex.kdz.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.media.BitmapUtils;
import com.quaneto.tools.motion.GeometryUtils;
import com.quaneto.ui.custom.checked.AutoCheckable;
import com.quaneto.ui.custom.container.RotateAnimator;
import com.quaneto.ui.util.GlideTargetViewBase;

public class IconView extends GlideTargetViewBase implements AutoCheckable {

    private Bitmap mBitmap;
    /**
     * Only one of mBitmap and mSolidColor is used as the icon: a non-zero mSolidColor wins in both
     * onDraw and getDrawable, so a colour of 0 means no colour.
     */
    private int mSolidColor;
    /**
     * Icon bounds in content coordinates, set in onMeasure. onDraw temporarily insets it for the
     * badge, so it must be restored after each such use.
     */
    private RectF mIconRect = new RectF();
    private Rect mSrcRect = new Rect();
    /**
     * Content box placed within the measured view; onDraw uses only its left and top, as the
     * drawing origin.
     */
    private RectF mViewRect = new RectF();
    private RectF mBitmapRect = new RectF();
    private RectF mContentRect = new RectF();
    private RectF mTextRect = new RectF();
    private RectF mStrokeRect = new RectF();
    private Paint mPaint = new Paint();

    private boolean mChecked = false;
    private RotateAnimator animator;

    private boolean mAutoCheck = true;
    /**
     * Icon edge in pixels; 0 skips icon and badge drawing, but strokes, corner and text are still
     * drawn.
     */
    private int mIconSize;
    private float mOuterStrokeWidth;
    private float mInnerStrokeWidth;
    private int mOuterStrokeColor;
    private int mInnerStrokeColor;
    private float mCornerRadius;
    private Drawable mCorner;

    private String mText = "";
    private int mTextColor;
    private int mTextSize;
    /**
     * 0 and 2 measure the text beside the icon, and 1 and 3 measure it stacked; any other value
     * leaves the measured content at 0 by 0.
     */
    private int mTextDock = 3;
    private float mTextPadding;

    private Bitmap mBadge;
    private int mBadgeSize;

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        animator = new RotateAnimator(this, true);

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        setAutoCheck(mAutoCheck);
    }

    /**
     * maxSize can only grow the icon: with mIconSize 40, maxSize 32 keeps 40 and skips layout,
     * while 64 sets 64 and requests layout. Any bitmap is dropped so the colour is what draws.
     */
    public void setSolidColor(int color, int maxSize) {
        int size = mIconSize;
        mIconSize = Math.max(size, maxSize);
        boolean hadBitmap = mBitmap != null;
        mBitmap = null;
        // Layout is requested only when the size changed. A redraw happens only when the colour
        // changed or a bitmap was dropped.
        if (size != mIconSize) {
            requestLayout();
        }
        if (mSolidColor != color || hadBitmap) {
            mSolidColor = color;
            invalidate();
        }
    }

    /**
     * The solid colour is cleared first because onDraw prefers a non-zero colour over the bitmap;
     * a redraw is requested only for a different Bitmap object.
     */
    public void setBitmap(Bitmap bitmap, int maxSize) {
        int size = mIconSize;
        mIconSize = Math.max(size, maxSize);
        mSolidColor = Color.TRANSPARENT;
        if (size != mIconSize) {
            requestLayout();
        }
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            invalidate();
        }
    }

    /**
     * Decodes on every call, bounded by maxSize through BitmapUtils, and invalidates only when the
     * returned object differs from the previous one.
     */
    public void setBitmapResource(int bitmap, int maxSize) {
        int size = mIconSize;
        mIconSize = Math.max(size, maxSize);
        mSolidColor = Color.TRANSPARENT;
        if (size != mIconSize) {
            requestLayout();
        }
        Bitmap lastBitmap = mBitmap;
        mBitmap = BitmapUtils.decodeResource(getResources(), bitmap, maxSize);
        if (lastBitmap != mBitmap) {
            invalidate();
        }
    }

    @Override
    public Drawable getDrawable() {
        if (mSolidColor != 0) {
            return new ColorDrawable(mSolidColor);
        }
        if (mBitmap != null) {
            return new BitmapDrawable(getResources(), mBitmap);
        }
        return null;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Saving the count lets the single restoreToCount at the end undo every translation below,
        // including the text translate, which has no restore of its own.
        int state = canvas.save();

        // Moves the origin to the content box placed in onMeasure; all rects below are in content
        // coordinates.
        canvas.translate(mViewRect.left, mViewRect.top);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        // The paint is shared by fills, strokes and text, so style, width and alpha are reset
        // before the fill pass.
        mPaint.setAlpha(0xFF);
        if (mIconSize > 0) {
            if (mSolidColor != 0) {
                mPaint.setColor(mSolidColor);
                canvas.drawRoundRect(mIconRect, mCornerRadius, mCornerRadius, mPaint);
            } else if (mBitmap != null) {
                mSrcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                mBitmapRect.set(mSrcRect);
                // GeometryUtils writes its adjusted rectangle back into mBitmapRect, which is
                // truncated to ints as the source region, so only that part of the bitmap is
                // scaled into mIconRect.
                GeometryUtils.fitRectFInside(mIconRect, mBitmapRect, mBitmapRect);
                mSrcRect.set((int) mBitmapRect.left, (int) mBitmapRect.top, (int) mBitmapRect.right, (int) mBitmapRect.bottom);
                canvas.drawBitmap(mBitmap, mSrcRect, mIconRect, mPaint);
            }
            if (mBadge != null && mBadgeSize > 0) {
                canvas.save();
                // The badge is drawn under the animator's canvas changes, inside its own save and
                // restore so they do not reach the strokes or the text.
                animator.draw(canvas);
                mSrcRect.set(0, 0, mBadge.getWidth(), mBadge.getHeight());
                // Shrinks the icon rect to a centred square of mBadgeSize; for example, icon 48
                // and badge 24 inset 12 per side. The negative inset after the draw restores
                // mIconRect for the strokes and for later frames.
                mIconRect.inset((mIconSize - mBadgeSize) / 2, (mIconSize - mBadgeSize) / 2);
                canvas.drawBitmap(mBadge, mSrcRect, mIconRect, mPaint);
                mIconRect.inset(-(mIconSize - mBadgeSize) / 2, -(mIconSize - mBadgeSize) / 2);
                canvas.restore();
            }
        }
        if (mOuterStrokeWidth > 0 && mOuterStrokeColor != 0) {
            mPaint.setStrokeWidth(mOuterStrokeWidth);
            mPaint.setColor(mOuterStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mStrokeRect.set(mIconRect);
            canvas.drawRoundRect(mStrokeRect, mCornerRadius, mCornerRadius, mPaint);
        }
        if (mInnerStrokeWidth > 0 && mInnerStrokeColor != 0) {
            mPaint.setStrokeWidth(mInnerStrokeWidth);
            mPaint.setColor(mInnerStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mStrokeRect.set(mIconRect);
            // The inner ring sits inside the outer one, inset by the outer stroke width.
            mStrokeRect.inset(mOuterStrokeWidth, mOuterStrokeWidth);
            canvas.drawRoundRect(mStrokeRect, mCornerRadius, mCornerRadius, mPaint);
        }
        if (mCorner != null) {
            canvas.save();
            // Makes the corner drawable overhang the top-right: two thirds of its width lies past
            // the icon's right edge, and half its height sits above the content top.
            canvas.translate(mIconRect.right - mCorner.getIntrinsicWidth() / 3, -mCorner.getIntrinsicHeight() / 2);
            mCorner.draw(canvas);
            canvas.restore();
        }
        if (!TextUtils.isEmpty(mText)) {
            mPaint.setStrokeWidth(0);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            // Centres the text horizontally in the content box and places it below the icon, the
            // padding and half the spare height, plus the baseline offset from ViewUtils. This
            // placement does not read mTextDock.
            canvas.translate((mContentRect.width() - mTextRect.width()) / 2,
                    mIconRect.height() + mTextPadding + (mContentRect.height() - mIconRect.height()) / 2 + ViewUtils.getTextVerticalOffset(mPaint));
            canvas.drawText(mText, 0, mText.length(), mPaint);
        }

        canvas.restoreToCount(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0, h = 0, tw = 0, th = 0, ih = 0;
        Paint.FontMetrics metrics;
        // The paint is set up for text here because measureText and getFontMetrics depend on its
        // text size.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        metrics = mPaint.getFontMetrics();
        switch (mTextDock) {
            case 0:
            case 2:
                // text beside the icon
                tw = TextUtils.isEmpty(mText) ? 0 : mPaint.measureText(mText);
                // Example beside: text 60, padding 4, icon 48 and stroke 2 give w = 60 + 4 + 48 +
                // 4 = 116 and h = max(52, text height).
                w = tw + (TextUtils.isEmpty(mText) ? 0 : mTextPadding) + mIconSize + mOuterStrokeWidth * 2;
                th = TextUtils.isEmpty(mText) ? 0 : metrics.bottom - metrics.top;
                ih = mIconSize + mOuterStrokeWidth * 2;
                h = Math.max(ih, th);
                break;
            case 1:
            case 3:
                // text stacked with the icon
                tw = mPaint.measureText(mText);
                // Example stacked: text 60, icon 48, stroke 2 and padding 4 give w = max(60, 52) =
                // 60 and h = 4 + 52 + text height; empty text drops both the padding and the text
                // height.
                w = Math.max(tw, mIconSize + mOuterStrokeWidth * 2);
                th = TextUtils.isEmpty(mText) ? 0 : metrics.bottom - metrics.top;
                ih = mIconSize + mOuterStrokeWidth * 2;
                h = (TextUtils.isEmpty(mText) ? 0 : mTextPadding) + ih + th;
                break;
        }

        // Only a spec whose size is 0 is replaced by the content size as EXACTLY; any other spec
        // passes through unchanged, so the view may be larger or smaller than its content.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec) == 0 ?
                MeasureSpec.makeMeasureSpec(Math.round(w), MeasureSpec.EXACTLY) : widthMeasureSpec;
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec) == 0 ?
                MeasureSpec.makeMeasureSpec(Math.round(h), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTextRect.set(0, 0, tw, th);
        // The icon is centred in the content width and offset down by the outer stroke width,
        // matching the stroke allowance added to ih.
        mIconRect.set((w - mIconSize) / 2, mOuterStrokeWidth, (w - mIconSize) / 2 + mIconSize, mIconSize + mOuterStrokeWidth);
        mContentRect.set(0, 0, w, h);
        mViewRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // GeometryUtils writes the placement of the content box within the view back into
        // mViewRect, and onDraw translates to that origin.
        GeometryUtils.centerOrFitRectF(mContentRect, mViewRect, mViewRect);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        animator.onVisibilityChanged(visibility);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new checked
        // state.
        if (mAutoCheck) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    public void setAutoCheck(boolean auto) {
        mAutoCheck = auto;
        if (mAutoCheck) {
            setClickable(true);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    public void setClockwise(boolean clockwise) {
        animator.setClockwise(clockwise);
    }

    public void setCorner(int resId) {
        // A resId of 0 or less clears the corner. Bounds are set to the intrinsic size because
        // onDraw positions the drawable by translating the canvas, not by moving its bounds.
        Drawable drawable = resId > 0 ? getResources().getDrawable(resId) : null;
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        if (mCorner != drawable) {
            mCorner = drawable;
            invalidate();
        }
    }

    public void setCornerRadius(float radius) {
        if (mCornerRadius != radius) {
            // A negative radius is stored as 0.
            mCornerRadius = Math.max(0, radius);
            invalidate();
        }
    }

    @Override
    public void setDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            setSolidColor(((ColorDrawable) drawable).getColor(), 0);
        } else if (drawable instanceof BitmapDrawable) {
            setBitmap(((BitmapDrawable) drawable).getBitmap(), 0);
        }
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setIconSize(int size) {
        if (mIconSize != size) {
            mIconSize = size;
            requestLayout();
        }
    }

    public void setIntervalDegree(float degree) {
        animator.setStepAngle(degree);
    }

    public void setIntervalTime(int interval) {
        animator.setStepInterval(interval);
    }

    public void setSmooth(boolean continuous) {
        animator.setContinuous(continuous);
    }

    public void setText(String text) {
        // Null is stored as empty text, so onMeasure and onDraw never see null; equal text skips
        // the layout request.
        if (text != null && text.equals(mText)) return;
        mText = text == null ? "" : text;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        if (mTextColor != textColor) {
            // Colour does not affect measurement, so a redraw is enough.
            mTextColor = textColor;
            invalidate();
        }
    }

    public void setTextDock(int dock) {
        if (mTextDock != dock) {
            mTextDock = dock;
            requestLayout();
        }
    }

    public void setTextPadding(int padding) {
        if (mTextPadding != padding) {
            mTextPadding = padding;
            requestLayout();
        }
    }

    public void setTextSize(int size) {
        if (mTextSize != size) {
            mTextSize = size;
            requestLayout();
        }
    }

    @Override
    public void toggle() {
        // Unlike setChecked, this always invalidates.
        mChecked = !mChecked;
        invalidate();
    }
}
