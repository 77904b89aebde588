/*
 * Base listener with a no-op onDismissed hook, which ProgressDialog calls on both dismiss and
 * hide.
 */
package com.quaneto.ui.custom.dialog;

import com.quaneto.ui.base.BaseDialog;

public abstract class DialogCallback {

    public void onDismissed(BaseDialog dialog) {

    }
}
