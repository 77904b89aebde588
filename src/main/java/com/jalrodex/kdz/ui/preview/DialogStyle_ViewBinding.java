/*
 * Binds DialogStyle's root layout and style list fields to views found by id in the source view.
 * unbind clears both fields and throws if it is called a second time.
 */
package com.jalrodex.kdz.ui.preview;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.ui.music.clip.TouchConstraintLayout;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class DialogStyle_ViewBinding implements Unbinder {
  private DialogStyle target;

  public DialogStyle_ViewBinding(DialogStyle target, View source) {
    this.target = target;

    // Both views are required; a missing id or a wrong view type fails during binding.
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", TouchConstraintLayout.class);
    target.rvStyle = Utils.findRequiredViewAsType(source, R.id.rv_style, "field 'rvStyle'", RecyclerViewWrapper.class);
  }

  @Override
  public void unbind() {
    DialogStyle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clRoot = null;
    target.rvStyle = null;
  }
}
