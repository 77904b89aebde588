/*
 * Creates dialogs from arbitrary data; binding an existing dialog is deprecated.
 */
package com.quaneto.ui.base;

public interface DialogFactory {
    @Deprecated
    public BaseDialog bind(BaseDialog dialog, Object data);
    public <T extends BaseDialog> T create(Object data);
}
