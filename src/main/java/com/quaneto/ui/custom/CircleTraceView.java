/*
 * Animates a bitmap, read and scaled from layout attributes, around a circle centred in the view.
 * Each onDraw advances the angle, turns it into an offset on the circle, places the bitmap's
 * centre there and calls invalidate, so drawing repeats every frame. onMeasure supplies the circle
 * centre that onDraw reads, so correct placement depends on measuring first.
 */
package com.quaneto.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.kdz.R;

/**
 * 中心圆轨迹View
 */
public class CircleTraceView extends View {
    private Paint paint = new Paint();
    private Position orbit = new Position();

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();

    private double angle;
    private int resourceId;
    private int bitmapHeight;
    private int bitmapWidth;

    private int radius;


    public CircleTraceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTraceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleTraceView);
        // Attribute indices follow the styleable order: 0 radius, 1 image resource, 2 height, 3
        // width. The current field values serve as defaults.
        resourceId = typedArray.getResourceId(1, resourceId);
        bitmap = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
        bitmapHeight = typedArray.getDimensionPixelSize(2, this.bitmapHeight);
        bitmapWidth = typedArray.getDimensionPixelSize(3, this.bitmapWidth);
        radius = typedArray.getDimensionPixelSize(0, this.radius);

        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The source image is rescaled so its drawn size equals the requested width and
            // height, whatever its own pixel size.
            float scaleWidth = (float) bitmapWidth / (float) width;
            float scaleHeight = (float) bitmapHeight / (float) height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        typedArray.recycle();

        paint.setDither(true);
        paint.setAntiAlias(true);

        // center must exist before onMeasure writes to it and onDraw reads it.
        orbit.center = new Position();
    }

    private void getPosition() {
        // Each frame moves the bitmap 10 degrees. Screen y grows downwards, so a decreasing angle
        // moves it counter-clockwise on screen; at angle -90 the offset is (0, -radius), straight
        // above the centre.
        angle = angle - 10;
        double angPi = angle * Math.PI / 180;
        orbit.x = (float) (radius * Math.cos(angPi));
        orbit.y = (float) (radius * Math.sin(angPi));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getPosition();
        matrix.reset();
        // Subtracting half the bitmap size puts the bitmap's centre, not its top-left corner, on
        // the circle.
        matrix.postTranslate((float) ((orbit.center.x - bitmapWidth / 2.0) + orbit.x)
                , (float) ((orbit.center.y - bitmapHeight / 2.0) + orbit.y));
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        // Requesting another draw from inside onDraw keeps the animation running while the view is
        // shown.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = bitmapWidth + 2 * radius;
        int h = bitmapHeight + 2 * radius;
        widthMeasureSpec = widthMeasureSpec < w ? w : widthMeasureSpec;
        heightMeasureSpec = heightMeasureSpec < h ? h : heightMeasureSpec;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        // The centre is recomputed from the final measured size each time the view is measured.
        this.orbit.center.x = getMeasuredWidth() / 2d;
        this.orbit.center.y = getMeasuredHeight() / 2d;
    }

    /**
     * Only orbit sets center, which holds the middle point; orbit's own x and y hold the offset
     * from it.
     */
    private class Position {
        private Position center;
        private double x, y;
    }
}
