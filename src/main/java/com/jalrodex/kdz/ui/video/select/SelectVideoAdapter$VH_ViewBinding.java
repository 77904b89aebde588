/*
 * Butterknife view binding for a SelectVideoAdapter row holder: the constructor finds the cover
 * image and the duration text by id and assigns them to the holder. unbind nulls both fields and
 * clears the target, so calling it twice throws IllegalStateException.
 */
package com.jalrodex.kdz.ui.video.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;

public class SelectVideoAdapter$VH_ViewBinding implements Unbinder {
  private SelectVideoAdapter.VH target;

  public SelectVideoAdapter$VH_ViewBinding(SelectVideoAdapter.VH target, View source) {
    this.target = target;

    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectVideoAdapter.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.tvDuration = null;
  }
}
