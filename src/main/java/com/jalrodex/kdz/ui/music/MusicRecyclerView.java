/*
 * Drag-to-refresh recycler that uses MusicRefreshHeader as its Start-mode panel and sets the drag
 * distance needed to trigger a refresh.
 */
package com.jalrodex.kdz.ui.music;

import android.content.Context;
import android.util.AttributeSet;

import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.custom.draglib.DragPanel;
import com.quaneto.ui.custom.draglib.Mode;
import com.quaneto.ui.custom.recycler.DragRefreshRecyclerView;

public class MusicRecyclerView extends DragRefreshRecyclerView {

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DragPanel createPanel(Mode mode) {
        // Only the Start-mode panel is replaced; every other mode gets the base class's panel.
        if (Mode.Start == mode) {
            return new MusicRefreshHeader(this.getContext(), mode, getDefaultOrientation(), this);
        }
        return super.createPanel(mode);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Applied after the base layout on every layout pass, so the trigger distance is set again
        // whenever the view is laid out.
        int minDistance = ViewUtils.percentToPx(getContext(), 40.0F);
        setMinTriggerDis(minDistance);
    }
}
