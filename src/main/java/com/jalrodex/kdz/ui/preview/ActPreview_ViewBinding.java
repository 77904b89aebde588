/*
 * Binds ActPreview's annotated view fields to views found by id in the source view. It also puts
 * debounced click listeners on the watermark, edit, style and music views that call the matching
 * activity handlers. The clicked views are kept in fields so unbind can detach their listeners.
 * unbind nulls every bound field and may run only once.
 */
package com.jalrodex.kdz.ui.preview;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.ui.edit.IconView;
import com.quaneto.ui.custom.bar.TitleBar;
import com.quaneto.ui.custom.container.SurfaceContainer;

public class ActPreview_ViewBinding implements Unbinder {
  private ActPreview target;

  private View watermarkView;

  private View editView;

  private View exchangeView;

  private View musicView;

  /**
   * Each required view is found by id and cast to the field's type. The description string names
   * the field and method in the error raised when the view is absent or of the wrong type.
   */
  public ActPreview_ViewBinding(final ActPreview target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBar.class);
    target.scPlayer = Utils.findRequiredViewAsType(source, R.id.sc_player, "field 'scPlayer'", SurfaceContainer.class);
    view = Utils.findRequiredView(source, R.id.cl_watermark, "field 'clWatermark' and method 'deleteWatermark'");
    target.clWatermark = Utils.castView(view, R.id.cl_watermark, "field 'clWatermark'", ConstraintLayout.class);
    watermarkView = view;
    // DebouncingOnClickListener drops rapid repeat taps before calling the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteWatermark();
      }
    });
    target.flPicker = Utils.findRequiredViewAsType(source, R.id.fl_picker, "field 'flPicker'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_preview_edit, "field 'ivPreviewEdit' and method 'goToEdit'");
    target.ivPreviewEdit = Utils.castView(view, R.id.iv_preview_edit, "field 'ivPreviewEdit'", IconView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_preview_exchange, "field 'ivPreviewExchange' and method 'changeStyle'");
    target.ivPreviewExchange = Utils.castView(view, R.id.iv_preview_exchange, "field 'ivPreviewExchange'", IconView.class);
    exchangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeStyle();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_preview_music, "field 'ivPreviewMusic' and method 'goToMusic'");
    target.ivPreviewMusic = Utils.castView(view, R.id.iv_preview_music, "field 'ivPreviewMusic'", IconView.class);
    musicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToMusic();
      }
    });
  }

  @Override
  public void unbind() {
    ActPreview target = this.target;
    // A second unbind fails at once because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.scPlayer = null;
    target.clWatermark = null;
    target.flPicker = null;
    target.ivPreviewEdit = null;
    target.ivPreviewExchange = null;
    target.ivPreviewMusic = null;

    // Clearing the listeners drops the anonymous classes that captured the activity.
    watermarkView.setOnClickListener(null);
    watermarkView = null;
    editView.setOnClickListener(null);
    editView = null;
    exchangeView.setOnClickListener(null);
    exchangeView = null;
    musicView.setOnClickListener(null);
    musicView = null;
  }
}
