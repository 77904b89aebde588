/*
 * Connects ActWeb's title bar, WebView and progress bar fields to their layout views. Each view is
 * required and must match its type. No click handlers are bound.
 */
package com.jalrodex.kdz.ui.user;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.AppTitleBar;

public class ActWeb_ViewBinding implements Unbinder {
  private ActWeb target;

  public ActWeb_ViewBinding(ActWeb target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", AppTitleBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_wv, "field 'mProgressBar'", ProgressBar.class);
  }

  /**
   * A second call throws, because target is cleared before the three fields are set to null.
   */
  @Override
  public void unbind() {
    ActWeb target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
