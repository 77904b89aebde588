/*
 * Decorative waveform that paints the background colour everywhere except a row of vertical bars
 * with rounded ends. The bar heights repeat a fixed pattern across totalWidth.
 */
package com.jalrodex.kdz.ui.music.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;

public class WaveformView extends View {

    /**
     * Set through setTotalWidth before drawing; while it is 0 no bar fits, so the whole view is
     * filled with the background.
     */
    private int totalWidth;
    private Path path;
    private float[] barRatios;
    private int barWidth;
    private int barGap;
    private int bgColor;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        // Inset from top and bottom as fractions of the view height; the pattern repeats every 11
        // bars.
        barRatios = new float[]{0.f, 0.143f, 0.292f, 0.302f, 0.143f, 0.143f, 0.f, 0.302f, 0.143f, 0.292f, 0.143f};
        barWidth = ViewUtils.percentToPx(context, 2.0F);
        // A bar starts every three bar widths, leaving a gap two bar widths wide between bars.
        barGap = 3 * barWidth;
        bgColor = ContextCompat.getColor(context, R.color.dialog_dim_bg);
    }

    // Bars with rounded ends are cut out of the background fill
    private void drawBars(Canvas canvas) {
        for (int i = 0; totalWidth - i * barGap >= barWidth; i++) {
            // The bottom mirrors the top, so each bar is centred vertically. E.g. height 100,
            // barWidth 4 and ratio 0.292 give top 33 and bottom 67, capped by circles of radius 2.
            int top = barWidth + (int) (barRatios[i % barRatios.length] * getMeasuredHeight());
            int left = i * barGap;
            int right = left + barWidth;
            int bottom = getMeasuredHeight() - top;
            path.addRect(left, top, right, bottom, Path.Direction.CCW);
            path.addCircle((left + right) / 2, top, (right - left) / 2, Path.Direction.CCW);
            path.addCircle((left + right) / 2, bottom, (right - left) / 2, Path.Direction.CCW);
        }
        // DIFFERENCE removes the bar shapes from the drawable area, so drawColor paints only
        // around them and the bars show what lies beneath.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(bgColor);
    }

    public void setTotalWidth(int totalWidth) {
        this.totalWidth = totalWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }
}
