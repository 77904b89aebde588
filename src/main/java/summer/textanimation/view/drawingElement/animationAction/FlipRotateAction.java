/*
 * Builds a 90-degree RotateAction whose sign flips with each new instance, through a direction
 * value shared by all instances. resetDirection restores 90, so the next action built rotates by
 * -90.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.PointF;

import summer.textanimation.view.drawingElement.TextElement;

public class FlipRotateAction extends RotateAction {
    private static float direction = 90;

    public FlipRotateAction(TextElement last, long duration) {
        // Java evaluates arguments left to right, so startPoint sees the direction before
        // flipDirection negates it.
        super(startPoint(last), flipDirection(), duration);
    }

    private static PointF startPoint(TextElement last) {
        // Pivots on the left edge when the coming rotation is -90, and otherwise on the right
        // edge.
        float x = direction == 90 ? last.bounds.left : last.bounds.right;
        float y = direction > 90 ? last.bounds.top : last.bounds.top;
        return new PointF(x, y);
    }

    public static void resetDirection() {
        direction = 90;
    }

    private static float flipDirection() {
        direction = -direction;
        return direction;
    }
}
