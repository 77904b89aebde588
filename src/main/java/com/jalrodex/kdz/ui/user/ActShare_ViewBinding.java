/*
 * Connects ActShare's title bar and tip text fields to their views, and routes clicks on the
 * share-video view to ActShare.share, with Butter Knife's debouncing listener suppressing rapid
 * repeat clicks. unbind undoes all of this and may be called only once.
 */
package com.jalrodex.kdz.ui.user;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.AppTitleBar;

public class ActShare_ViewBinding implements Unbinder {
  private ActShare target;

  private View shareVideoView;

  public ActShare_ViewBinding(ActShare target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", AppTitleBar.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip_saveok, "field 'tvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_share_video, "method 'share'");
    shareVideoView = view;
    // The original view is passed through to share, so the handler receives the clicked view
    // itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ActShare target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.tvTip = null;

    shareVideoView.setOnClickListener(null);
    shareVideoView = null;
  }
}
