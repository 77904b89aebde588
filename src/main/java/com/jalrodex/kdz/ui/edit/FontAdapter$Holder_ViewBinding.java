/*
 * Binds the six view fields of a font list row to the views with matching ids in the row's layout,
 * and clears them again on unbind. Each lookup throws at construction time when its view is
 * missing or, for typed fields, of another class, so a layout mismatch surfaces as soon as the row
 * is created rather than at first use.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.container.SuperFrameLayout;

public class FontAdapter$Holder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this object fills; unbind sets it to null, which is how a second unbind is
   * detected and rejected with an exception.
   */
  private FontAdapter.Holder target;

  public FontAdapter$Holder_ViewBinding(FontAdapter.Holder target, View source) {
    this.target = target;

    target.flRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'flRoot'", SuperFrameLayout.class);
    target.ivIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.ivLock = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    // vBg is looked up without a class check, so any View in the layout under this id satisfies
    // it.
    target.vBg = butterknife.internal.Utils.findRequiredView(source, R.id.v_bg, "field 'vBg'");
    target.ivfontBg = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_font_bg, "field 'ivfontBg'", ImageView.class);
    target.tvFontSate = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_font_state, "field 'tvFontSate'", TextView.class);
  }

  @Override
  public void unbind() {
    FontAdapter.Holder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flRoot = null;
    target.ivIcon = null;
    target.ivLock = null;
    target.vBg = null;
    target.ivfontBg = null;
    target.tvFontSate = null;
  }
}
