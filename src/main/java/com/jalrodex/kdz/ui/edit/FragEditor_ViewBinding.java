/*
 * Looks up the seven views FragEditor uses by id in its layout and stores them in the fragment's
 * fields, then nulls them in unbind. Each lookup throws at construction when its view is absent or
 * of another class, so layout mismatches show up as soon as the view is bound. After unbind,
 * editorPanel is null, so isParentVisible reports false and applyStyle stops touching the panel; a
 * second unbind throws.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.checked.CheckableGroup;

public class FragEditor_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a null here marks the bindings as already released.
   */
  private FragEditor target;

  public FragEditor_ViewBinding(FragEditor target, View source) {
    this.target = target;

    target.cgBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cg_bottom, "field 'cgBottom'", CheckableGroup.class);
    target.editorPanel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.editor_panel, "field 'editorPanel'", EditorPanel.class);
    target.flPickers = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fl_style_picker, "field 'flPickers'", FrameLayout.class);
    target.ivFont = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_font, "field 'ivFont'", IconView.class);
    target.ivKeyColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_key_color, "field 'ivKeyColor'", IconView.class);
    target.ivTextColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_text_color, "field 'ivTextColor'", IconView.class);
    target.ivPreviewBackground = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivPreviewBackground'", IconView.class);
  }

  @Override
  public void unbind() {
    FragEditor target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cgBottom = null;
    target.editorPanel = null;
    target.flPickers = null;
    target.ivFont = null;
    target.ivKeyColor = null;
    target.ivTextColor = null;
    target.ivPreviewBackground = null;
  }
}
