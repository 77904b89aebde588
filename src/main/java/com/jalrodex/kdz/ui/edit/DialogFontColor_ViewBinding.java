/*
 * Binds DialogFontColor's root touch layout and color recycler by id from the content view; unbind
 * sets both fields back to null and drops the target.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.ui.music.clip.TouchConstraintLayout;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class DialogFontColor_ViewBinding implements Unbinder {
  private DialogFontColor target;

  public DialogFontColor_ViewBinding(DialogFontColor target, View source) {
    this.target = target;

    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", TouchConstraintLayout.class);
    target.rvColors = Utils.findRequiredViewAsType(source, R.id.rv_style, "field 'rvColors'", RecyclerViewWrapper.class);
  }

  @Override
  public void unbind() {
    DialogFontColor target = this.target;
    // Calling unbind twice throws, because the first call already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clRoot = null;
    target.rvColors = null;
  }
}
