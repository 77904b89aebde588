package com.quaneto.tools.motion;

/**
 * The direction a touch has taken, as MotionTracker decides it.
 */
public enum MotionState {
    /** no touch yet, or the finger has not moved past the touch slop */
    NONE,
    /** left */
    MOVE_L,
    /** right */
    MOVE_R,
    /** up */
    MOVE_U,
    /** down */
    MOVE_D
}
