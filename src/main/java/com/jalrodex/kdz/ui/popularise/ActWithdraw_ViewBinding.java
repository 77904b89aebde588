/*
 * Connects an ActWithdraw to its inflated layout. The constructor finds each required view by id,
 * stores it in the activity's fields and routes taps on the submit button to extract(), and unbind
 * undoes all of it. unbind may run only once.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.SimpleTitleBar;

public class ActWithdraw_ViewBinding implements Unbinder {
  private ActWithdraw target;

  /**
   * Kept so that unbind can remove the click listener installed below.
   */
  private View extractView;

  public ActWithdraw_ViewBinding(final ActWithdraw target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has a different type, so a
    // layout mismatch fails here rather than later.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", SimpleTitleBar.class);
    target.etAlipay = Utils.findRequiredViewAsType(source, R.id.et_alipay, "field 'etAlipay'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etWdSum = Utils.findRequiredViewAsType(source, R.id.et_wd_sum, "field 'etWdSum'", EditText.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_wd_hint, "field 'tvTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_wd_ok, "method 'extract'");
    extractView = view;
    // The debouncing listener ignores further clicks until the main thread has run again, so a
    // double tap calls extract() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.extract();
      }
    });
  }

  @Override
  public void unbind() {
    ActWithdraw target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.etAlipay = null;
    target.etName = null;
    target.etWdSum = null;
    target.tvTips = null;

    // Detaching the listener stops the button from keeping a reference to the activity.
    extractView.setOnClickListener(null);
    extractView = null;
  }
}
