package com.chillingvan.canvasgl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for CanvasGL's ICanvasGL (com.chillingvan.canvasgl): the drawing calls of a canvas,
 * named as its callers name them.
 */
public interface b_2 {
    /**
     * Saves the current rotation, restored by b().
     */
    void a();

    void b();

    /**
     * Fills the whole canvas with color.
     */
    void a(int color);

    /**
     * Rotates what is drawn next by degrees around (px, py).
     */
    void a(float degrees, float px, float py);

    /**
     * Draws the src part of bitmap scaled into dst.
     */
    void a(Bitmap bitmap, Rect src, RectF dst);

    /**
     * Tells the canvas that bitmap's pixels changed since it was last drawn.
     */
    void a(Bitmap bitmap);
}
