/*
 * Links dialog handlers through an optional parent: onShow and onHide dismiss the dialog and pass
 * it up the chain, while onDismiss only passes it up.
 */
package com.quaneto.ui.custom.dialog;

import com.quaneto.ui.base.BaseDialog;

public abstract class DialogChain {

    private DialogChain parent;

    public DialogChain() {
    }

    public DialogChain(DialogChain parent) {
        this.parent = parent;
    }

    public void onShow(BaseDialog self) {
        // Each link dismisses again, so with the base methods a chain of three links calls dismiss
        // three times.
        self.dismiss();
        if (null != parent) {
            parent.onShow(self);
        }
    }

    public void onHide(BaseDialog self) {
        self.dismiss();
        if (null != parent) {
            parent.onHide(self);
        }
    }

    public void onDismiss(BaseDialog self) {
        if (null != parent) {
            parent.onDismiss(self);
        }
    }
}
