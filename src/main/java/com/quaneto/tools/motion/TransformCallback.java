package com.quaneto.tools.motion;

/**
 * Receives the finger's movement while it drags.
 */
public interface TransformCallback {

    /**
     * @param dx movement to the right since the last call, in pixels
     * @param dy movement down since the last call, in pixels
     */
    void translate(float dx, float dy);
}
