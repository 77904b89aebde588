/*
 * Only waits. It counts frames, returning false until progress passes frameCount, then sets
 * progress back to zero so the same action can run again.
 */
package summer.textanimation.view.drawingElement.animationAction;

import com.chillingvan.canvasgl.b_2;

import summer.textanimation.view.drawingElement.TextElement;

public class PauseAction extends AnimationAction {
    public PauseAction() {
        // 660 ms gives 20 frames. The <= check returns false 21 times before the first true.
        this(660);
    }

    public PauseAction(long duration) {
        super(duration);
    }

    @Override
    public boolean apply(b_2 canvas, TextElement last) {

        if (progress <= frameCount) {
            progress += 1;
            return false;
        } else {
            progress = 0.0f;
            return true;
        }
    }
}
