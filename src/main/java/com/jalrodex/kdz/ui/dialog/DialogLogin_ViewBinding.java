/*
 * Connects the login dialog's WeChat, terms and close views to login(), terms() and close()
 * through debounced listeners, and removes all three in unbind.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class DialogLogin_ViewBinding implements Unbinder {
  private DialogLogin target;

  private View viewIvWxLogin;

  private View viewTvTerms;

  private View viewIvClose;

  /**
   * Each view is required, so a layout without any one of these ids fails when binding.
   */
  public DialogLogin_ViewBinding(DialogLogin target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_wx_login, "method 'login'");
    viewIvWxLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_terms, "method 'terms'");
    viewTvTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.terms();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'close'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  /**
   * Throws if bindings are already cleared; otherwise it removes all three listeners and drops the
   * view references.
   */
  @Override
  public void unbind() {
    DialogLogin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewIvWxLogin.setOnClickListener(null);
    viewIvWxLogin = null;
    viewTvTerms.setOnClickListener(null);
    viewTvTerms = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
  }
}
