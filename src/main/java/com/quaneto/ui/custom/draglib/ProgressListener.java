/*
 * Listener given a target, a scale value, the mode and the state.
 */
package com.quaneto.ui.custom.draglib;

public interface ProgressListener<T> {
    void onProgress(T t, float scale, Mode mode, State state);
}
