/*
 * Binds ActSearchMusic's seven view fields and connects three clicks: the clear icon to
 * clearSearchInput, the cancel text to finishAct and the refresh view to refresh. Each lookup uses
 * ButterKnife's Utils, which throws when a required id is absent or the view has another type; the
 * description string names the field or method in that error. unbind nulls every field, detaches
 * the three listeners and throws IllegalStateException if it is run a second time.
 */
package com.jalrodex.kdz.ui.music.search;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.recycler.DragRefreshRecyclerView;

public class ActSearchMusic_ViewBinding implements Unbinder {
  private ActSearchMusic target;

  private View clearEditView;

  private View cancelSearchView;

  private View refreshView;

  public ActSearchMusic_ViewBinding(final ActSearchMusic target, View source) {
    this.target = target;

    View view;
    target.clRoot = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    // This view is both a field and a click source, so it is found once and then cast, instead of
    // being looked up twice.
    view = Utils.findRequiredView(source, R.id.iv_clear_edit, "field 'ivClearEdit' and method 'clearSearchInput'");
    target.ivClearEdit = Utils.castView(view, R.id.iv_clear_edit, "field 'ivClearEdit'", ImageView.class);
    // Kept so unbind can remove the listener attached below.
    clearEditView = view;
    // The debouncing listener filters rapid repeated clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearchInput();
      }
    });
    target.llNoMusic = Utils.findRequiredViewAsType(source, R.id.ll_no_music, "field 'llNoMusic'", LinearLayout.class);
    target.llNoNetwork = Utils.findRequiredViewAsType(source, R.id.ll_no_network, "field 'llNoNetwork'", LinearLayout.class);
    target.rvMusic = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'rvMusic'", DragRefreshRecyclerView.class);
    // Like the clear icon, the cancel text is a field and a click source, so it is found once and
    // cast.
    view = Utils.findRequiredView(source, R.id.tv_cancel_search, "field 'tvCancelSearch' and method 'finishAct'");
    target.tvCancelSearch = Utils.castView(view, R.id.tv_cancel_search, "field 'tvCancelSearch'", TextView.class);
    cancelSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishAct();
      }
    });
    // The refresh view has no field, only a click handler, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.tv_refresh, "method 'refresh'");
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    ActSearchMusic target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a repeated unbind fails the check above.
    this.target = null;

    target.clRoot = null;
    target.etSearch = null;
    target.ivClearEdit = null;
    target.llNoMusic = null;
    target.llNoNetwork = null;
    target.rvMusic = null;
    target.tvCancelSearch = null;

    // Each anonymous listener captures target, so it is detached to keep the views from holding
    // the activity.
    clearEditView.setOnClickListener(null);
    clearEditView = null;
    cancelSearchView.setOnClickListener(null);
    cancelSearchView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
