/*
 * Each frame adds step to progress and scales every element before the given one about the pivot
 * by step. It stops once progress has passed target.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.PointF;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.TextElement;

public class MoveAction extends AnimationAction {
    private float step = 0.0f;
    private final float target;
    private final PointF pivot;


    public MoveAction(PointF pivot, float target, long duration) {
        super(duration);
        this.pivot = pivot;
        this.target = target;
        step = target / frameCount;
    }

    @Override
    public boolean apply(b_2 canvas, TextElement last) {
        // The done checks come before the increment, so progress can go past target by up to one
        // step. For example, target 0.3 over 10 frames steps by 0.03 and stops after it exceeds
        // 0.3.
        if (step < 0 && progress < target) {
            return true;
        }
        if (step > 0 && progress > target) {
            return true;
        }
        progress += step;
        for (TextElement e = last.getPrev(); e != null; e = e.getPrev()) {
            e.scale(step, pivot);
        }

        return false;
    }
}
