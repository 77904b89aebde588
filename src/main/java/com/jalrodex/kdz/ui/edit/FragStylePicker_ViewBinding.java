/*
 * Looks up FragStylePicker's six views by id and assigns them to its fields. There is no click
 * wiring, so unbind only nulls the fields.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class FragStylePicker_ViewBinding implements Unbinder {
    private FragStylePicker target;

    public FragStylePicker_ViewBinding(FragStylePicker target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or of another type, so a mismatched layout
        // fails while binding.
        target.llPickers = Utils.findRequiredViewAsType(source, R.id.ll_pickers, "field 'llPickers'", LinearLayout.class);
        target.rvColors = Utils.findRequiredViewAsType(source, R.id.rv_colors, "field 'rvColors'", RecyclerViewWrapper.class);
        target.rvBgColors = Utils.findRequiredViewAsType(source, R.id.rv_bgcolors, "field 'rvBgColors'", RecyclerViewWrapper.class);
        target.rvFonts = Utils.findRequiredViewAsType(source, R.id.rv_fonts, "field 'rvFonts'", RecyclerViewWrapper.class);
        target.rvImages = Utils.findRequiredViewAsType(source, R.id.rv_images, "field 'rvImages'", RecyclerViewWrapper.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        FragStylePicker target = this.target;
        // A second unbind throws, because the first one nulls target; after unbinding, the
        // fragment's view fields are null again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llPickers = null;
        target.rvColors = null;
        target.rvBgColors = null;
        target.rvFonts = null;
        target.rvImages = null;
        target.tvTitle = null;

    }
}
