/*
 * Binds ActBindCode's views and click handlers to a given root view, and clears them again in
 * unbind. The two click targets are kept in fields only so unbind can detach their listeners.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class ActBindCode_ViewBinding implements Unbinder {
  private ActBindCode target;

  private View tvGetCodeView;
  private View submitView;

  public ActBindCode_ViewBinding(final ActBindCode target, View source) {
    this.target = target;

    // The findRequired calls throw if an id is absent from the layout, so the layout must contain
    // all three ids.
    target.etInvCode = Utils.findRequiredViewAsType(source, R.id.et_inv_code, "field 'etInvCode'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'getCodeHint'");
    target.tvGetCode = Utils.castView(view, R.id.tv_get_code, "field 'tvGetCode'", TextView.class);
    tvGetCodeView = view;
    // Butter Knife's debouncing listener drops clicks that arrive in quick succession, so a fast
    // double tap triggers the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getCodeHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_inv_ok, "method 'submitCode'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitCode();
      }
    });
  }

  @Override
  public void unbind() {
    ActBindCode target = this.target;
    // A second unbind call fails here, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etInvCode = null;
    target.tvGetCode = null;

    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
