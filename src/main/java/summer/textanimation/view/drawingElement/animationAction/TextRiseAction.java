/*
 * Moves the element's text down onto its resting baseline. It starts offset pixels above, and each
 * frame it clears the element's canvas and draws the text a step lower until the shift reaches
 * zero.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.TextElement;

public class TextRiseAction extends AnimationAction {

    private final float offset;
    private final float step;

    public TextRiseAction(float offset, long duration) {
        super(duration);

        this.offset = 0;
        // For example, an offset of 30 over 10 frames adds 3 per frame.
        step = offset / frameCount;

        progress = -offset;
    }

    private void drawFrame(float offsetX, float offsetY, Canvas c, String text, Paint paint) {
        c.save();
        c.drawColor(0x0000000, PorterDuff.Mode.CLEAR);
        c.drawText(text, offsetX, offsetY, paint);
        c.restore();
    }

    @Override
    public boolean apply(b_2 canvas, TextElement last) {
        if (progress < 0.0f) {
            progress += step;
            // Capped at zero so the last frame lands exactly on the baseline.
            progress = Math.min(0, progress);

            drawFrame(0, last.bounds.height() - last.paint.descent() + progress, last.canvas, last.text, last.paint);

            return false;
        }

        return true;
    }
}
