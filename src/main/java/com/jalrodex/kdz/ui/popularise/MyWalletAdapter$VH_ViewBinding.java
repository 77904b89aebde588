/*
 * Fills the title, time, money and state TextViews of a MyWalletAdapter.VH from its row view, each
 * from its own id, and sets them back to null in unbind.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class MyWalletAdapter$VH_ViewBinding implements Unbinder {
  private MyWalletAdapter.VH target;

  public MyWalletAdapter$VH_ViewBinding(MyWalletAdapter.VH target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
  }

  @Override
  public void unbind() {
    MyWalletAdapter.VH target = this.target;
    // target is cleared first, so a second unbind reaches this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTime = null;
    target.tvMoney = null;
    target.tvState = null;
  }
}
