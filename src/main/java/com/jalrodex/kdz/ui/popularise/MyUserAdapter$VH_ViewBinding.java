/*
 * Fills the four TextView fields of a MyUserAdapter.VH from its row view, each from its own id,
 * and sets them back to null in unbind.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class MyUserAdapter$VH_ViewBinding implements Unbinder {
  private MyUserAdapter.VH target;

  public MyUserAdapter$VH_ViewBinding(MyUserAdapter.VH target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not a TextView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvVip = Utils.findRequiredViewAsType(source, R.id.tv_vip, "field 'tvVip'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
  }

  @Override
  public void unbind() {
    MyUserAdapter.VH target = this.target;
    // target is cleared first, so a second unbind reaches this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvTime = null;
    target.tvVip = null;
    target.tvMoney = null;
  }
}
