/*
 * Callbacks a drag panel receives for progress, trigger and reset, per mode.
 */
package com.quaneto.ui.custom.draglib;

public interface DragPart {

    void notifyProgress(float progress, Mode mode);

    void notifyTriggered(Mode mode);

    void notifyReset(Mode mode);

    Mode getMode();

    int getViewSize();
}
