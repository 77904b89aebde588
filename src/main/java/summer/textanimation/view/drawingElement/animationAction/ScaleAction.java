/*
 * Grows the element's text from 0.2 to full size. Each frame it raises a scale factor and redraws
 * the whole text into the element's canvas under that uniform scale.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.TextElement;

public class ScaleAction extends AnimationAction {

    private final float targetScale;
    private final float step;

    public ScaleAction() {
        this(330);
    }

    public ScaleAction(long duration) {
        super(duration);
        targetScale = 1.0f;
        // Here progress holds the current scale factor. With the default 330 ms it rises by 0.08
        // on each of 10 frames.
        progress = 0.2f;
        step = (targetScale - progress) / frameCount;
    }

    private void drawScaled(float offsetX, float offsetY, Canvas c, String text, Paint paint) {
        c.save();
        c.drawColor(0x0000000, PorterDuff.Mode.CLEAR);
        // Scales about the canvas origin, so the small text also starts toward the top-left and
        // moves to its resting place as it grows.
        c.scale(progress, progress);
        c.drawText(text, offsetX, offsetY, paint);
        c.restore();
    }

    @Override
    public boolean apply(b_2 canvas, TextElement last) {
        if (progress < 1.0f) {
            progress += step;
            // Capped so the last frame is drawn at exactly 1.0, which then ends the action on the
            // next call.
            progress = Math.min(1.0f, progress);

            drawScaled(0, last.bounds.height() - last.paint.descent(), last.canvas, last.text, last.paint);

            return false;
        }

        return true;
    }
}
