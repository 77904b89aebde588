/*
 * Binds ButterKnife fields against the fragment's view once the base has prepared it, and unbinds
 * after the base tears the view down.
 */
package com.quaneto.ui.base.binding;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quaneto.ui.base.BaseFragment;

public abstract class ButterKnifeFragment extends BaseFragment {
    private Unbinder unbinder;

    @Override
    protected void performDestroyView() {
        super.performDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onPrepareView(Bundle savedState) {
        super.onPrepareView(savedState);
        // Without a view nothing is bound, and unbind is then skipped on destroy.
        if (getView() != null) {
            unbinder = ButterKnife.bind(this, getView());
        }
    }

    @Override
    public final View getView() {
        return super.getView();
    }
}
