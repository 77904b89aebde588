/*
 * Butterknife view binding for ActSelectVideo: the constructor finds the empty view, the video
 * list and the title bar by id in source and stores them in the activity's fields, failing if one
 * is missing or of the wrong type. unbind nulls those fields and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package com.jalrodex.kdz.ui.video.select;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

public class ActSelectVideo_ViewBinding implements Unbinder {
  private ActSelectVideo target;

  public ActSelectVideo_ViewBinding(ActSelectVideo target, View source) {
    this.target = target;

    target.clEmptyView = Utils.findRequiredViewAsType(source, R.id.cl_empty_view, "field 'clEmptyView'", ConstraintLayout.class);
    target.rvVideos = Utils.findRequiredViewAsType(source, R.id.rv_videos, "field 'rvVideos'", RecyclerViewWrapper.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", AppTitleBar.class);
  }

  @Override
  public void unbind() {
    ActSelectVideo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clEmptyView = null;
    target.rvVideos = null;
    target.titleBar = null;
  }
}
