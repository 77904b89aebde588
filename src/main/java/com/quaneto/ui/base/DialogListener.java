/*
 * Lifecycle callbacks for a dialog, each a no-op, so subclasses override only the events they
 * need.
 */
package com.quaneto.ui.base;

public abstract class DialogListener {
    public void onCancel(BaseDialog host) {
    }
    public void onDismiss(BaseDialog host) {
    }

    public void onShow(BaseDialog base) {
    }

    public void onHide(BaseDialog base) {

    }
}
