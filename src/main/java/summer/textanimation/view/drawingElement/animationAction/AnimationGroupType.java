/*
 * Chooses whether an AnimationGroup runs its actions one after another or together.
 */
package summer.textanimation.view.drawingElement.animationAction;

public enum  AnimationGroupType {
    Sequence,
    Spawn
}
