/*
 * Binds the four views of a history row holder. It also routes clicks on the edit icon to
 * editRecord and clicks on the delete label to deleteRecord. DebouncingOnClickListener ignores a
 * click that closely follows another. Both clicked views are kept so unbind can detach their
 * listeners after nulling the holder's fields.
 */
package com.jalrodex.kdz.ui.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class EditHistoryAdapter$VH_ViewBinding implements Unbinder {
  private EditHistoryAdapter.VH target;

  /**
   * The holder's field is nulled in unbind, so this reference is what still lets that method clear
   * the click listener.
   */
  private View editView;

  private View deleteView;

  public EditHistoryAdapter$VH_ViewBinding(final EditHistoryAdapter.VH target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_hst_edit, "field 'ivEdit' and method 'editRecord'");
    target.ivEdit = Utils.castView(view, R.id.iv_hst_edit, "field 'ivEdit'", ImageView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editRecord();
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_hst_name, "field 'tvName'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_hst_size, "field 'tvSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'deleteRecord'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteRecord();
      }
    });
  }

  @Override
  public void unbind() {
    EditHistoryAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivEdit = null;
    target.tvName = null;
    target.tvSize = null;
    target.tvDelete = null;

    // With the listeners removed, a late click can no longer reach the unbound holder.
    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
