/*
 * Moves every element before the given one up by distance, spread over frameCount frames.
 * DecimalMath computes the step and sums the running total.
 */
package summer.textanimation.view.drawingElement.animationAction;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.util.DecimalMath;
import summer.textanimation.view.drawingElement.TextElement;

public class SlideAction extends AnimationAction {

    private final float distance;
    private final float speed;

    public SlideAction(float distance, long duration) {
        super(duration);

        this.distance = distance;

        speed = DecimalMath.divide(distance, frameCount).floatValue();
    }

    @Override
    public boolean apply(b_2 canvas, TextElement last) {
        // Checked before stepping. For example, distance 60 over 10 frames moves 6 per frame and
        // finishes on the eleventh call.
        if (progress >= distance) {
            return true;
        }

        progress = DecimalMath.add(progress, speed).floatValue();
        for (TextElement e = last.getPrev(); e != null; e = e.getPrev()) {
            // Negative because canvas y grows downward.
            e.translateY(-speed);
        }

        return false;
    }
}
