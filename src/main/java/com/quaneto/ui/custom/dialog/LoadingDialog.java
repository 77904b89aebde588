/*
 * A centered loading dialog with an optional hint line, built only through create. The hint view
 * is looked up once content is ready, and dismissal notifies an optional DialogChain, clears the
 * hint and drops the chain.
 */
package com.quaneto.ui.custom.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;

public final class LoadingDialog extends BaseDialog {

    private TextView hintView;
    private DialogChain parentChain;

    private LoadingDialog(UiHost host) {
        super(host);
        setSize(ViewUtils.percentToPx(getContext(), 90.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        configure(true, false, false, 0.5F, R.style.FadeAnim);
        setImmersive(true);
        setLayoutRes(R.layout.ui_dialog_loading, true);
    }

    public static LoadingDialog create(UiHost host) {
        return new LoadingDialog(host);
    }

    public LoadingDialog setHint(final String hint) {
        // Deferred through postWhenReady because hintView is only assigned in onContentReady; an
        // empty or null hint hides the line instead of showing blank text.
        postWhenReady(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(hint)) {
                    hintView.setVisibility(View.GONE);
                    return;
                }
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(hint);
            }
        });
        return this;
    }

    @Override
    protected void onContentReady(View contentView) {
        super.onContentReady(contentView);
        hintView = findView(R.id.ui_tv_loading_hint);
    }

    @Override
    protected void notifyDismiss() {
        super.notifyDismiss();
        if (parentChain != null) {
            parentChain.onDismiss(this);
        }
        // Clearing the hint and the chain here means a reused instance starts with no hint and no
        // chain.
        setHint("");
        this.parentChain = null;
    }

    @Override
    public void notifyHide() {
        if (parentChain != null) {
            parentChain.onHide(this);
        }
    }
}
