/*
 * Draws a waveform as one-pixel-wide vertical bars, one per sample, showing only the newest
 * samples that fit in the view's width.
 */
package com.jalrodex.kdz.ui.recognize.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecordWaveView extends View {

    private Pair<Float, Float> current;
    /**
     * Each pair holds a lower and an upper level. onDraw maps 1 to the top edge, 0 to the vertical
     * center and -1 to the bottom edge.
     */
    private List<Pair<Float, Float>> samples = new ArrayList<>();
    private List<Pair<Float, Float>> visibleSamples = new ArrayList<>();
    private Paint paint;

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffa5a5a5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (samples.size() > 0) {
            visibleSamples.clear();
            // Starting at size minus width copies only the last width samples. Negative indices
            // are skipped while there are fewer samples than pixels.
            for (int i = samples.size() - getMeasuredWidth(); i < samples.size(); i++) {
                if (i >= 0) {
                    visibleSamples.add(samples.get(i));
                }
            }
            // Shifts the bars right by up to a twelfth of the width while they don't fill it.
            // Width 600 with 10 samples shifts 50, with 580 samples shifts 20, and with 600 or
            // more samples the negative result is clamped to 0.
            int start = Math.min(getMeasuredWidth() / 12, getMeasuredWidth() - samples.size());
            canvas.translate(Math.max(0, start), 0);
            int center = getMeasuredHeight() / 2;
            for (int i = 0; i < visibleSamples.size(); i++) {
                current = visibleSamples.get(i);
                // With height 200, a pair of (-0.5, 0.5) gives top 50 and bottom 150.
                int top = (int) ((1 - current.second) * center);
                int bottom = (int) ((1 - current.first) * center);
                canvas.drawRect(i, top, i + 1, bottom, paint);
            }
        }
    }
}
