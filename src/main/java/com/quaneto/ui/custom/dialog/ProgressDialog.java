/*
 * A centered dialog showing a circled progress view and an optional hint. setProgress and setHint
 * make their view changes through runOnUi, and the views are looked up in onContentReady.
 * Dismissing or hiding resets the hint and progress to zero and notifies an optional
 * DialogCallback once.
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
import com.quaneto.ui.custom.progress.ProgressView;

public final class ProgressDialog extends BaseDialog {

    private ProgressView progressView;
    private TextView hintView;
    private DialogCallback callback;

    private ProgressDialog(UiHost context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSize(ViewUtils.percentToPx(getContext(), 90.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        configure(true, false, false, 0.5F, R.style.FadeAnim);
        setLayoutRes(R.layout.ui_dialog_default_progress, true);
    }

    public static ProgressDialog create(UiHost uiHost) {
        return new ProgressDialog(uiHost);
    }

    private void applyProgress(float progress) {
        progressView.setProgress(progress);
    }

    public ProgressDialog setProgress(final float progress) {
        runOnUi(() -> applyProgress(progress));
        return this;
    }

    public ProgressDialog setHint(final String hint) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // An empty or null hint hides the hint line rather than showing blank text.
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
        progressView = findView(R.id.ui_progress_view);
        hintView = findView(R.id.ui_tv_progress_hint);

        progressView.setCircled(true);
        progressView.setColors(0, 0,
                0, 0xFFF44A4D, 0);
    }

    @Override
    protected void notifyDismiss() {
        super.notifyDismiss();
        setHint("");
        // Reset with setProgressDirect so the next show starts from 0; the callback is cleared
        // after its single call, so a later dismiss or hide does not repeat it.
        progressView.setProgressDirect(0.0F);
        if (callback != null) {
            callback.onDismissed(this);
        }
        callback = null;
    }

    @Override
    protected void notifyHide() {
        super.notifyHide();
        // Same reset as notifyDismiss, so hiding also reports onDismissed.
        setHint("");
        progressView.setProgressDirect(0.0F);
        if (callback != null) {
            callback.onDismissed(this);
        }
        callback = null;
    }
}
