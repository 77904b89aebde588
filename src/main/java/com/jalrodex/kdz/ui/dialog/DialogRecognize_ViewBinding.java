/*
 * Binds DialogRecognize's loading image and hint text from its layout and clears them in unbind;
 * no click handlers are involved.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class DialogRecognize_ViewBinding implements Unbinder {
    private DialogRecognize target;

    public DialogRecognize_ViewBinding(DialogRecognize target, View source) {
        this.target = target;
        target.ivLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    }

    /**
     * One-shot: a second call throws because target is already null.
     */
    @Override
    public void unbind() {
        DialogRecognize target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivLoading = null;
        target.tvHint = null;
    }
}
