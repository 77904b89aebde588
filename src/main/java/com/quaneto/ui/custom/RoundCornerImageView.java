/*
 * Draws an image with rounded corners in one of three ways, chosen by clipMode or by the drawable
 * being a ColorDrawable. Mode 0 clips the canvas to clipPath and lets ImageView draw. Mode 1 fills
 * clipPath using a BitmapShader built from the drawable. Mode 2 renders a rounded copy of the
 * drawable offscreen and scales it into the view. clipPath is rebuilt from radiusArray after each
 * measure and each radius setter. The offscreen canvas, the paint and the rects are fields reused
 * across draws.
 */
package com.quaneto.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.jalrodex.kdz.R;
import com.quaneto.tools.media.BitmapUtils;

public class RoundCornerImageView extends AppCompatImageView {

    /**
     * SRC_IN keeps source pixels only where the destination already has paint, so a shape drawn
     * first acts as a mask for the bitmap.
     */
    private static Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * Values 0, 1 and 2 are handled in onDraw; any other value draws nothing unless the drawable
     * is a ColorDrawable.
     */
    private int clipMode = 1;
    private int radius = 0;
    /**
     * -1 marks a corner that the attributes did not set.
     */
    private int topLeftRadius = -1;
    private int topRightRadius = -1;
    private int bottomRightRadius = -1;
    private int bottomLeftRadius = -1;
    private float[] cornerRadii;

    private Path clipPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF boundsRect = new RectF();
    /**
     * Holds four x/y radius pairs in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] radiusArray = new float[8];
    private Canvas canvas = new Canvas();

    private Matrix matrix = new Matrix();
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        radius = typedArray.getDimensionPixelSize(0, radius);
        clipMode = typedArray.getInt(1, clipMode);
        topLeftRadius = typedArray.getDimensionPixelSize(3, topLeftRadius);
        topRightRadius = typedArray.getDimensionPixelSize(5, topRightRadius);
        bottomRightRadius = typedArray.getDimensionPixelSize(4, bottomRightRadius);
        bottomLeftRadius = typedArray.getDimensionPixelSize(2, bottomLeftRadius);
        // A non-zero uniform radius overrides every per-corner value.
        if (radius != 0) {
            for (int i = 0; i < radiusArray.length; ++i) {
                radiusArray[i] = radius;
            }
        } else {
            radiusArray[0] = radiusArray[1] = topLeftRadius;
            radiusArray[2] = radiusArray[3] = topRightRadius;
            radiusArray[4] = radiusArray[5] = bottomRightRadius;
            radiusArray[6] = radiusArray[7] = bottomLeftRadius;
        }
        typedArray.recycle();
    }

    private Bitmap createRoundedBitmap() {
        Drawable nowDrawable = getDrawable();
        if (nowDrawable == null) {
            return null;
        }
        Bitmap sourceBitmap = BitmapUtils.drawableToBitmap(canvas, nowDrawable);
        Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The scaled-radius buffer is reallocated only when it is missing or its length differs
        // from radiusArray.
        if (cornerRadii == null || cornerRadii.length != radiusArray.length) {
            cornerRadii = new float[radiusArray.length];
        }
        // Computed on every call, so radius and size changes are picked up.
        // Bitmap long side 400 and view long side 200 give ratio 2, so a radius of 10 becomes
        // 20.
        float ratio = 1.0f * Math.max(targetBitmap.getWidth(), targetBitmap.getHeight()) / Math.max(getMeasuredWidth(), getMeasuredHeight());
        for (int i = 0; i < radiusArray.length; ++i) {
            cornerRadii[i] = radiusArray[i] * ratio;
        }
        canvas.setBitmap(targetBitmap);
        srcRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        dstRect.set(srcRect);
        clipPath.reset();
        boundsRect.set(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
        clipPath.addRoundRect(boundsRect, cornerRadii, Path.Direction.CW);
        clipPath.close();
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        paint.setColor(0xff424242);
        // The opaque grey rounded shape is the mask, and the SRC_IN draw below replaces its pixels
        // with the source, leaving everything outside the rounded rect transparent.
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(srcInXfermode);
        canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);
        return targetBitmap;
    }

    private void updateShader() {
        Shader shader = null;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(canvas, drawable);
            if (bitmap != null && !bitmap.isRecycled()) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                float ratio;
                if (radius != 0) {
                    // With a uniform radius, the scale fits the bitmap's short side to the view's
                    // short side: a 200x100 view and a 400x300 bitmap give 100/300, about 0.33.
                    ratio = 1.0f * Math.min(getMeasuredWidth(), getMeasuredHeight()) / Math.min(bitmap.getWidth(), bitmap.getHeight());
                } else {
                    // Otherwise the larger axis scale is used, so the bitmap covers the view from
                    // its top-left corner: a 200x100 view and a 400x400 bitmap give max(0.5, 0.25)
                    // = 0.5.
                    ratio = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
                }
                matrix.setScale(ratio, ratio);
                shader.setLocalMatrix(matrix);
            }
        }
        paint.setShader(shader);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ColorDrawable content always takes the clipping route, whatever clipMode is.
        if (ColorDrawable.class.isInstance(getDrawable()) || clipMode == 0) {
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
        } else if (1 == clipMode) {
            if (!isInEditMode()) {
                updateShader();
            }
            canvas.drawPath(clipPath, paint);
        } else if (2 == clipMode) {
            if (isInEditMode()) {
                super.onDraw(canvas);
            } else {
                Bitmap bitmap = createRoundedBitmap();
                if (bitmap != null) {
                    // The rounded bitmap is stretched from its own size, which createRoundedBitmap
                    // stored in srcRect, to the measured view size.
                    dstRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
                    // Clears the SRC_IN mode that createRoundedBitmap left on the shared paint, so
                    // this draw is not masked against the view's existing pixels.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                } else {
                    super.onDraw(canvas);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // clipPath is rebuilt here and by the setters.
        updateClipPath();
    }

    private void updateClipPath() {
        // Uses radiusArray unscaled, in view pixels; mode 2 builds its own path with radii scaled
        // to bitmap pixels.
        boundsRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.reset();
        clipPath.addRoundRect(boundsRect, radiusArray, Path.Direction.CW);
        clipPath.close();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Only a positive radius overwrites radiusArray, but any value is stored, and updateShader
        // picks its scale rule by whether it is zero.
        if (radius > 0) {
            for (int i = 0; i < radiusArray.length; ++i) {
                radiusArray[i] = radius;
            }
        }
        updateClipPath();
        postInvalidate();
    }

    public void setRadiusArray(float... radiusArray) {
        if (radiusArray.length != 8) {
            throw new IllegalArgumentException("invalid radiusArray length " + radiusArray.length);
        }
        // The passed array itself becomes radiusArray, so later setRadius calls write into the
        // caller's array.
        this.radiusArray = radiusArray;
        updateClipPath();
        postInvalidate();
    }
}
