/*
 * Butter Knife binding for TextureAdapter.Holder: the constructor finds the four item views by id
 * and assigns them to the holder's fields, failing if a required view is missing or has the wrong
 * type, and unbind nulls those fields again.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.container.SuperFrameLayout;

public class TextureAdapter$Holder_ViewBinding implements Unbinder {
  private TextureAdapter.Holder target;

  public TextureAdapter$Holder_ViewBinding(TextureAdapter.Holder target, View source) {
    this.target = target;

    target.flRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", SuperFrameLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    target.vBg = Utils.findRequiredView(source, R.id.v_bg, "field 'vBg'");
  }

  @Override
  public void unbind() {
    TextureAdapter.Holder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flRoot = null;
    target.ivIcon = null;
    target.ivLock = null;
    target.vBg = null;
  }
}
