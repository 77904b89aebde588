/*
 * Fills the three view fields of ActEditHistory by id when constructed. findRequiredViewAsType
 * throws if a view is absent or has another type. unbind nulls the fields and may run only once.
 */
package com.jalrodex.kdz.ui.history;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class ActEditHistory_ViewBinding implements Unbinder {
  private ActEditHistory target;

  public ActEditHistory_ViewBinding(ActEditHistory target, View source) {
    this.target = target;

    target.clEmptyView = Utils.findRequiredViewAsType(source, R.id.cl_empty_view, "field 'clEmptyView'", ConstraintLayout.class);
    target.rvVideos = Utils.findRequiredViewAsType(source, R.id.rv_hst_videos, "field 'rvVideos'", RecyclerViewWrapper.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", AppTitleBar.class);
  }

  @Override
  public void unbind() {
    ActEditHistory target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call fail at the check above.
    this.target = null;

    target.clEmptyView = null;
    target.rvVideos = null;
    target.titleBar = null;
  }
}
