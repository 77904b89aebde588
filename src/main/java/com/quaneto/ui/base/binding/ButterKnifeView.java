/*
 * Binds ButterKnife-annotated fields of a BaseDialog subclass to its decor view once the base
 * reports the content ready; getDecorView is final so subclasses cannot replace it.
 */
package com.quaneto.ui.base.binding;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;

public abstract class ButterKnifeView extends BaseDialog {
    private Unbinder unbinder;

    public ButterKnifeView(UiHost host) {
        super(host);
    }

    public ButterKnifeView(UiHost host, String tag) {
        super(host, tag);
    }

    @Override
    protected void onContentReady(View decor) {
        super.onContentReady(decor);
        unbinder = ButterKnife.bind(this, decor);
    }

    @Override
    public final View getDecorView() {
        return super.getDecorView();
    }
}
