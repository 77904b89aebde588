/*
 * Reveals the element's text from left to right. Each frame widens a clip rectangle by a fixed
 * step and redraws the whole text into the element's own canvas through that clip, until the clip
 * is wider than the target width.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.TextElement;

public class ClipRevealAction extends AnimationAction{

    private final float width;
    private final float step;
    private RectF clipRect;

    public ClipRevealAction(float width, long duration) {
        super(duration);
        this.width = width;
        // Width added per frame. For example, width 300 over 330 ms is 10 frames, so 30 px each.
        this.step = width / frameCount;

        clipRect = new RectF(0, 0, 0, 0);
    }

    private void drawFrame(float offsetX, float offsetY, Canvas c, String text, Paint paint) {
        c.save();
        // Clears the whole canvas to transparent first, so the previous frame's text does not stay
        // under the new clip.
        c.drawColor(0x0000000, PorterDuff.Mode.CLEAR);
        c.clipRect(clipRect);
        c.drawText(text, offsetX, offsetY, paint);
        c.restore();
    }


    @Override
    public boolean apply(b_2 canvas, TextElement last) {
        // Because of <=, a clip that exactly reaches width gets one more frame. With 30 px steps
        // and width 300 it draws 11 frames and ends at 330.
        if (clipRect.width() <= width) {
            clipRect.right += step;
            clipRect.bottom = last.bounds.height();

            // A baseline at the bounds height minus the descent puts the bottom of the text at the
            // element's bottom edge.
            drawFrame(0, last.bounds.height() - last.paint.descent(), last.canvas, last.text, last.paint);

            return false;
        }

        return true;
    }
}
