/*
 * Binds FragMusicList's three view fields and connects the refresh button's clicks to refresh(),
 * using ButterKnife helpers that throw when a required id is missing or has the wrong view type.
 * unbind clears the fields and the click listener, and it may run only once.
 */
package com.jalrodex.kdz.ui.music.list;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.ui.music.MusicRecyclerView;

public class FragMusicList_ViewBinding implements Unbinder {
  private FragMusicList target;

  private View refreshView;

  public FragMusicList_ViewBinding(final FragMusicList target, View source) {
    this.target = target;

    View view;
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.llNoNetwork = Utils.findRequiredViewAsType(source, R.id.ll_no_network, "field 'llNoNetwork'", LinearLayout.class);
    target.rvMusic = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'rvMusic'", MusicRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_refresh, "method 'refresh'");
    // The button is kept here only so unbind can detach its listener.
    refreshView = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    FragMusicList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a second unbind fails the check above
    // instead of clearing fields twice.
    this.target = null;

    target.clRoot = null;
    target.llNoNetwork = null;
    target.rvMusic = null;

    // The anonymous listener captures target, so removing it stops the view from keeping the
    // fragment reachable.
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
