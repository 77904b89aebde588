/*
 * Binds ActMyUser's single list view from the layout and clears it on unbind; there are no click
 * handlers. findRequiredViewAsType throws if rv_my_user is missing or is not a
 * RecyclerViewWrapper, and a second unbind throws because target is already null.
 */
package com.jalrodex.kdz.ui.popularise;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class ActMyUser_ViewBinding implements Unbinder {
  private ActMyUser target;

  public ActMyUser_ViewBinding(ActMyUser target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_my_user, "field 'rvList'", RecyclerViewWrapper.class);
  }

  @Override
  public void unbind() {
    ActMyUser target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvList = null;
  }
}
