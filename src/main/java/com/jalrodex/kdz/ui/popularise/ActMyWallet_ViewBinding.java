/*
 * Binds ActMyWallet's list view and clears it on unbind. Only rvList is handled here; the activity
 * wires the header views and withdraw button itself. A second unbind throws, since target is
 * already null.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class ActMyWallet_ViewBinding implements Unbinder {
  private ActMyWallet target;

  public ActMyWallet_ViewBinding(ActMyWallet target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerViewWrapper.class);
  }

  @Override
  public void unbind() {
    ActMyWallet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
