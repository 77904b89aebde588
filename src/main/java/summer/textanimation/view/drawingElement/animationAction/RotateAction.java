/*
 * Rotates every element before the given one about a fixed pivot. The angle is spread evenly over
 * frameCount frames, and DecimalMath computes the step and sums the running total.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.PointF;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.util.DecimalMath;
import summer.textanimation.view.drawingElement.TextElement;

public class RotateAction extends AnimationAction{
    private final PointF pivot;
    private final float angle;
    private final float step;

    public RotateAction(PointF pivot, float angle, long duration) {
        super(duration);
        this.pivot = pivot;
        this.angle = angle;
        // For example, 90 degrees over 330 ms is 10 frames of 9 degrees.
        step = DecimalMath.divide(angle, frameCount).floatValue();
    }

    @Override
    public boolean apply(b_2 canvas, TextElement last) {
        if (Math.abs(progress) >= Math.abs(angle))
            return true;

        progress = DecimalMath.add(progress, step) .floatValue();
        // progress is held within ±90 only for the finish test. The elements still turn by the
        // full step each frame.
        progress = Math.min(90, progress);
        progress = Math.max(-90, progress);
        for (TextElement e = last.getPrev(); e != null; e = e.getPrev()) {
            e.rotate(step, pivot);
        }

        return false;
    }
}
