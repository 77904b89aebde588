/*
 * Binds a color row's views into a ColorAdapter.Holder: the constructor finds the root frame, icon
 * view and lock image by id in the row view and stores them in the holder's fields, and unbind
 * sets those fields back to null.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.container.SuperFrameLayout;

public class ColorAdapter$Holder_ViewBinding implements Unbinder {
  private ColorAdapter.Holder target;

  public ColorAdapter$Holder_ViewBinding(ColorAdapter.Holder target, View source) {
    this.target = target;

    target.flRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", SuperFrameLayout.class);
    target.vIcon = Utils.findRequiredView(source, R.id.iv_icon, "field 'vIcon'");
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
  }

  @Override
  public void unbind() {
    ColorAdapter.Holder target = this.target;
    // A second unbind call fails here because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flRoot = null;
    target.vIcon = null;
    target.ivLock = null;
  }
}
