/*
 * Draws raw PCM bytes from buffer as a white waveform centred vertically in the view; when flat is
 * set, the path is left as it was. onMeasure stores the view size, which onDraw uses to map sample
 * positions to x and amplitudes to y.
 */
package com.quaneto.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;

public class AudioWaveView extends PanelView {

    private int viewWidth;
    private int viewHeight;

    private Paint paint = new Paint();

    private byte[] buffer = new byte[0];

    private RectF bounds = new RectF();
    private Path path = new Path();

    private int sampleCount;
    private int sampleRate = 16000;
    private int channelCount = 1;
    private int bitsPerSample = 16;
    private long maxAmplitude = 0x7FFF;
    private int samplesPerPixel = 1;

    private double scale = 1;

    private boolean flat;

    private Point origin = new Point();

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moving the origin to mid-height makes zero amplitude the centre line, with positive
        // samples below it and negative samples above.
        canvas.translate(0, this.viewHeight / 2);

        if (!this.flat) {
            this.path.reset();
            this.path.moveTo(0, 0);

            int wPlit = bitsPerSample / 8;
            // Steps one frame at a time and draws only the first channel's sample; with 16-bit
            // stereo, each step is 4 bytes.
            for (int i = 0; i < this.buffer.length; i += channelCount * wPlit) {
                long data = 0;
                // little-endian sample: only the highest byte keeps its sign
                for (int s = 0; s < wPlit; s++) {
                    // For 16-bit data, the bytes 0x00 then 0xFF give 0 | (-1 << 8) = -256, because
                    // only the last byte is sign-extended.
                    data |= ((s == wPlit - 1 ? (int) this.buffer[i + s] : this.buffer[i + s] & 0xFF) << s * 8);
                }
                // x is the byte offset scaled to the width, so a 1000-byte buffer in a 500-pixel
                // view puts byte 200 at x = 100; y is the sample over maxAmplitude times half the
                // height.
                this.path.lineTo(viewWidth * 1.F / this.buffer.length * i,
                        data * 1.F / maxAmplitude * viewHeight / 2);
            }
            // Ending at the right edge on the centre line keeps the stroke across the full width,
            // even when the buffer is empty or short.
            this.path.lineTo(this.viewWidth, 0F);
        }
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(this.flat ? 1F : 4F);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, this.paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();

        // A strip reaching 3 pixels above and below the centre line.
        this.bounds.set(0, this.viewHeight / 2, this.viewWidth, this.viewHeight / 2);
        this.bounds.inset(0, -3);

        this.samplesPerPixel = Math.max(1, this.sampleCount / Math.max(1, this.viewWidth));

    }
}
