/*
 * Base for per-frame animation steps: frameCount is duration at about 30 frames per second (330 ms
 * gives 10), subclasses advance progress on each apply and return true when done, and the base
 * finishes at once.
 */
package summer.textanimation.view.drawingElement.animationAction;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.TextElement;

public class AnimationAction {
    protected final long duration;
    protected float progress = 0;
    protected final long frameCount;

    public AnimationAction(long duration) {
        this.duration = duration;
        frameCount = duration / 33; //33 ~= 1000 / 30
    }

    public void reset() {
        progress = 0.0f;
    }

    public boolean apply(b_2 canvas, TextElement last) {
        return true;
    }
}
