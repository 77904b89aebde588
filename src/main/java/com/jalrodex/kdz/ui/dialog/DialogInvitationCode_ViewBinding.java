/*
 * Connects the invitation dialog's OK button to clickOk() through a debounced listener, and
 * removes it in unbind.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class DialogInvitationCode_ViewBinding implements Unbinder {
  private DialogInvitationCode target;

  private View viewTvInvCodeOk;

  public DialogInvitationCode_ViewBinding(DialogInvitationCode target, View source) {
    this.target = target;

    View view;
    // Only a listener is bound; the dialog keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.tv_inv_code_ok, "method 'clickOk'");
    viewTvInvCodeOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOk();
      }
    });
  }

  /**
   * Throws on a second call; the first clears the target and the stored button's listener.
   */
  @Override
  public void unbind() {
    DialogInvitationCode target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewTvInvCodeOk.setOnClickListener(null);
    viewTvInvCodeOk = null;
  }
}
