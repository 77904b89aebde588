/*
 * Binds ButterKnife-annotated fields of a BaseActivity subclass after the base creation step and
 * unbinds them after the base destroy step; getDecorView is final so subclasses cannot change the
 * lookup.
 */
package com.quaneto.ui.base.binding;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quaneto.ui.base.BaseActivity;

public abstract class ButterKnifeActivity extends BaseActivity {
    private Unbinder unbinder;

    @Override
    public final View getDecorView() {
        return super.getDecorView();
    }

    @Override
    protected void onAfterCreate(Bundle savedState) {
        super.onAfterCreate(savedState);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void dispatchDestroy() {
        super.dispatchDestroy();
        // Null when onAfterCreate never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
