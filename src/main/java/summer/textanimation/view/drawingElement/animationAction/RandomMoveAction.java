/*
 * A MoveAction that pivots on the element's top-left corner. Its target is a random change to a
 * speed shared by all instances, so successive moves keep that speed between 0.5 and 2.0.
 */
package summer.textanimation.view.drawingElement.animationAction;

import android.graphics.PointF;

import java.util.Random;

import summer.textanimation.view.drawingElement.TextElement;

public class RandomMoveAction extends MoveAction {
    private static float currentSpeed = 1;

    public RandomMoveAction(TextElement last, long duration) {
        super(startPoint(last), nextSpeed(), duration);
    }

    public static int randomInt(int min, int max) {
        // max must not be less than min, or nextInt throws.
        Random random = new Random();
        // Inclusive at both ends, so (-3, 3) yields one of seven values.
        int randomNumber = random.nextInt(max - min + 1) + min;
        return randomNumber;
    }

    private static PointF startPoint(TextElement last) {
        float x = last.bounds.left;
        float y = last.bounds.top;
        return new PointF(x, y);
    }

    private static float nextSpeed() {
        // A delta from -0.3 to 0.3 in tenths is replaced by ±0.2 if it would push the speed out of
        // range. Speed 0.6 with delta -0.2 gives 0.4, so delta becomes 0.2 and speed becomes 0.8.
        // The delta, not the speed, is returned as the target.
        float delta = randomInt(-3, 3) / 10.0f;
        if (currentSpeed + delta < 0.5f)
            delta = 0.2f;
        if (currentSpeed + delta > 2.0f) {
            delta = -0.2f;
        }
        currentSpeed += delta;
        return delta;
    }
}
