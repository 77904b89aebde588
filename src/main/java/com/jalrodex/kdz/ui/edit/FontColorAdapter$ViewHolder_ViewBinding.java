/*
 * Fills the three view fields of a colour row from the views with matching ids in the row's layout
 * and nulls them on unbind. A missing or wrongly typed view throws at construction, and a second
 * unbind throws because target is already null.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.container.SuperFrameLayout;

public class FontColorAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the bindings are gone.
   */
  private FontColorAdapter.ViewHolder target;

  public FontColorAdapter$ViewHolder_ViewBinding(FontColorAdapter.ViewHolder target, View source) {
    this.target = target;

    target.flRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", SuperFrameLayout.class);
    target.ivIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.ivLock = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
  }

  @Override
  public void unbind() {
    FontColorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flRoot = null;
    target.ivIcon = null;
    target.ivLock = null;
  }
}
