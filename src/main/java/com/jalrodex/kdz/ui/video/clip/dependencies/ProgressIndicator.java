/*
 * Draws a thin red bar the full view height at a fraction of the seek track, shown only while
 * active. ClipSeekBar sets its size when measuring and draws it after the trim block, passing the
 * handle width as offset.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.quaneto.tools.ViewUtils;

class ProgressIndicator {
    private boolean active;
    private RectF bounds = new RectF();
    private Context context;
    private Paint paint;
    private float progress;
    private int viewWidth;

    ProgressIndicator(Context context) {
        // The application context is kept, which outlives any single view.
        this.context = context.getApplicationContext();
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF4141);
    }

    void setSize(int width, int height) {
        viewWidth = width;
        bounds.set(0, 0, ViewUtils.percentToPx(context, 2), height);
    }

    void draw(Canvas canvas, float offset) {
        canvas.save();
        canvas.translate(offset, 0);
        // The bar's travel is the view width minus both offsets and half its own width, scaled by
        // progress; a 1000 px view with a 40 px offset and a 20 px bar travels 910 px.
        canvas.translate((viewWidth - offset * 2 - bounds.width() / 2) * progress, 0);
        if (active) {
            canvas.drawRect(bounds, paint);
        }
        canvas.restore();
    }

    /**
     * @return 状态是否改变
     */
    boolean setActive(boolean newActive) {
        if (active == newActive) {
            return false;
        }

        active = newActive;
        return true;
    }
}
