/*
 * Butter Knife Unbinder that fills the three view fields of PreviewStyleAdapter.ViewHolder from
 * the item view by id and sets them back to null on unbind.
 */
package com.jalrodex.kdz.ui.preview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.container.SuperFrameLayout;

public class PreviewStyleAdapter$ViewHolder_ViewBinding implements Unbinder {
    private PreviewStyleAdapter.ViewHolder target;

    public PreviewStyleAdapter$ViewHolder_ViewBinding(PreviewStyleAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name goes into that error message.
        target.flRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", SuperFrameLayout.class);
        target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
        target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    }

    @Override
    public void unbind() {
        PreviewStyleAdapter.ViewHolder target = this.target;
        // A second unbind throws instead of silently succeeding, because the first one nulls
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.flRoot = null;
        target.ivIcon = null;
        target.ivLock = null;
    }
}
