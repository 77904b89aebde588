/*
 * Runs a list of animation actions against the same canvas and element on each frame, and reports
 * true only once every action reports finished. The default Spawn mode calls all actions each
 * frame. Sequence mode stops at the first unfinished one. reset forwards to every action, and
 * setAction replaces the list with a single action.
 */
package summer.textanimation.view.drawingElement.animationAction;

import com.chillingvan.canvasgl.b_2;

import java.util.ArrayList;

import summer.textanimation.view.drawingElement.TextElement;

public class AnimationGroup {

    private AnimationGroupType mode = AnimationGroupType.Spawn;
    private final ArrayList<AnimationAction> actions = new ArrayList<>();

    /**
     * Finished actions are applied again each frame and must keep returning true, or the actions
     * after them never run.
     */
    private boolean applySequence(b_2 canvas, TextElement last) {
        int finished = 0;
        for (AnimationAction action : actions) {
            boolean result = action.apply(canvas, last);
            if (result)
                finished ++;
            else
                return false;
        }

        return finished >= actions.size();
    }

    /**
     * No early exit, so every action advances on every frame and they run in parallel.
     */
    private boolean applySpawn(b_2 canvas, TextElement last) {
        int finished = 0;
        for (AnimationAction action : actions) {
            boolean result = action.apply(canvas, last);
            if (result)
                finished++;
        }

        return finished >= actions.size();
    }

    public void reset() {
        for (AnimationAction action : actions) {
            action.reset();
        }
    }

    public void setAction(AnimationAction action) {
        actions.clear();
        actions.add(action);
    }

    public boolean apply(b_2 canvas, TextElement last) {
        // An empty group counts as finished straight away.
        if (actions.isEmpty())
            return true;

        if (mode == AnimationGroupType.Spawn)
            return applySpawn(canvas, last);
        else
            return applySequence(canvas, last);
    }

    public void addAction(AnimationAction action) {
        actions.add(action);
    }
}
