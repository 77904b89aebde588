/*
 * Draws a one-minute time ruler: a 2-pixel baseline, centered labels from 00:00 to 01:00 above it,
 * and tick marks below it every quarter label interval, with a long tick under each label.
 */
package com.jalrodex.kdz.ui.recognize.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quaneto.tools.ViewUtils;

public class ScaleView extends View {

    private Rect tickRect;
    private Paint tickPaint;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickRect = new Rect();
        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Formats seconds as zero-padded mm:ss, so 75 gives 01:15 and any value at or below 0 gives
     * 00:00.
     */
    private String formatTime(int second) {
        if (second <= 0)
            return "00:00";
        if (second < 10) {
            return "00:0" + second;
        } else if (second < 60) {
            return "00:" + second;
        } else {
            int min = second / 60;
            second = second % 60;
            return (min < 10 ? "0" + min : min) + ":" + (second < 10 ? "0" + second : second);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pixel spacing between labels. The last label and the last tick sit at 60.25 av, inside a
        // width of 63.25 av.
        int av = (int) (getMeasuredWidth() / 63.25f);
        tickPaint.setColor(0xff585858);
        int y = ViewUtils.percentToPx(getContext(), 20);
        tickRect.set(0, y, getMeasuredWidth(), y + 2);
        canvas.drawRect(tickRect, tickPaint);
        tickPaint.setTextSize(ViewUtils.percentToPx(getContext(), 10f));
        tickPaint.setTextAlign(Paint.Align.CENTER);
        int textY = ViewUtils.percentToPx(getContext(), 15);
        for (int i = 0; i <= 60; i++) {
            String text = formatTime(i);
            int x = (int) (av * (i + .25));
            canvas.drawText(text, x, textY, tickPaint);
        }
        tickPaint.setStrokeWidth(2);
        int shortHeight = ViewUtils.percentToPx(getContext(), 8);
        int longHeight = ViewUtils.percentToPx(getContext(), 18);
        // Ticks are av/4 apart, and i % 4 == 1 puts a long tick at (k + 0.25) * av, the same x as
        // label k. The loop runs to 241 so label 60 also gets its long tick.
        for (int i = 0; i <= 60 * 4 + 1; i++) {
            int stroke = i % 4 == 1 ? longHeight : shortHeight;
            float x = i / 4.f * av;
            canvas.drawLine(x, y + 2, x, y + 2 + stroke, tickPaint);
        }
    }
}
