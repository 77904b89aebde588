/*
 * Declares a loading-state view: a placeholder drawable with two messages, one show method per
 * state, and the backing View.
 */
package com.quaneto.ui.custom.draglib;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface LoadView {
    void setPlaceholder(Drawable rsrc, String msg, String msg2);

    void showReset();

    void showLoading();

    void showFailed();

    void showFully();

    void showEmpty();

    View getView();
}
