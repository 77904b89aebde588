/*
 * Fans DragPart notifications out to a list of panels, forwarding each call only to panels whose
 * mode equals the mode passed in. Panels are added one by one and never removed here.
 */
package com.quaneto.ui.custom.draglib;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个DragPanel组成的组
 */

final class DragPanelGroup implements DragPart {

    private List<DragPanel> panels = new ArrayList<>();

    @Override
    public void notifyProgress(float progress, Mode mode) {
        for (DragPart part : panels) {
            if (mode == part.getMode()) part.notifyProgress(progress, mode);
        }
    }

    @Override
    public void notifyTriggered(Mode mode) {
        for (DragPart part : panels) {
            if (mode == part.getMode()) part.notifyTriggered(mode);
        }
    }

    void addPanel(DragPanel dragPanel) {
        this.panels.add(dragPanel);
    }

    @Override
    public void notifyReset(Mode mode) {
        for (DragPart part : panels) {
            if (mode == part.getMode()) part.notifyReset(mode);
        }
    }

    @Override
    public Mode getMode() {
        // Returns null, so a group would never match the mode checks used in its own notify loops.
        return null;
    }

    @Override
    public int getViewSize() {
        int panelSize = 0;
        // All panels count, whatever their mode: two panels of 50 dp each give the pixels for 100
        // dp.
        for (DragPart panel : panels) {
            {
                panelSize += panel.getViewSize();
            }
        }
        return panelSize;
    }
}
