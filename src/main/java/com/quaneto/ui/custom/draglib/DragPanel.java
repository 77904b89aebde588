/*
 * Base for the linear-layout panels shown at a drag edge; mode, orientation and owning layout are
 * fixed at construction. Its size along the drag axis is the measured height when vertical or the
 * measured width otherwise, falling back to 50 dp while nothing has been measured yet.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.widget.LinearLayout;

import com.quaneto.tools.DensityUtil;

public abstract class DragPanel extends LinearLayout implements DragPart {

    protected final Mode mode;
    protected final Orientation orientation;
    protected final DragLayout layout;

    public DragPanel(Context context, Mode mode, Orientation orientation, DragLayout layout) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;
        this.layout = layout;
    }

    @Override
    public final Mode getMode() {
        return this.mode;
    }

    @Override
    public int getViewSize() {
        if (orientation == Orientation.VERTICAL) {
            // A zero measured size, as before the first layout pass, gives 50 dp in pixels.
            return getMeasuredHeight() > 0 ? getMeasuredHeight() : DensityUtil.dp2px(getContext(), 50.0F);
        } else {
            return getMeasuredWidth() > 0 ? getMeasuredWidth() : DensityUtil.dp2px(getContext(), 50.0F);
        }
    }
}
