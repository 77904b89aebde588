/*
 * Binds DialogHistoryEdit's name field and both buttons from its inflated layout, routes clicks on
 * either button to click(), and undoes all of this in unbind.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class DialogHistoryEdit_ViewBinding implements Unbinder {
  private DialogHistoryEdit target;

  private View viewTvOk;

  private View viewTvCancel;

  public DialogHistoryEdit_ViewBinding(DialogHistoryEdit target, View source) {
    this.target = target;

    View view;
    // The view is required; a missing id or a wrong type makes the lookup fail here, at bind time.
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'click'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    viewTvOk = view;
    // The debouncing listener drops fast repeat taps, so one press gives one click() call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'click'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * One-shot: a second call throws because target is already null.
   */
  @Override
  public void unbind() {
    DialogHistoryEdit target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.tvOk = null;
    target.tvCancel = null;

    // Removes the listeners so the views stop holding the dialog.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
