/*
 * Centred dialog with a name field and OK/Cancel buttons that report to a DialogChain listener. OK
 * calls onShow only when the field is not empty, Cancel calls onHide, and both then dismiss. The
 * caller reads the entered text through getName.
 */
package com.jalrodex.kdz.ui.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.dialog.DialogChain;

public class DialogHistoryEdit extends BaseHostPage {

    @BindView(R.id.et_name) EditText etName;
    @BindView(R.id.tv_ok)  TextView tvOk;
    @BindView(R.id.tv_cancel)  TextView tvCancel;

    /**
     * Optional; with no listener set, both buttons only dismiss.
     */
    private DialogChain listener2;

    public DialogHistoryEdit(UiHost host) {
        super(host);
        setCancelable(true);
        setCancelOnOutside(false);
        setFramed(true);
        setGravity(Gravity.CENTER);
        // Both sizes go through ViewUtils.percentToPx against the context.
        setSize(ViewUtils.percentToPx(getContext(), 300), ViewUtils.percentToPx(getContext(), 195));
        inflateLayout(R.layout.dialog_history_edit, R.style.FadeAnim, true);
    }

    public DialogHistoryEdit setListener(DialogChain listener) {
        listener2 = listener;
        return this;
    }

    public String getName() {
        return etName.getText().toString();
    }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
    }

    /**
     * Has no effect until the views are bound, because etName is still null before that.
     */
    public void setName(String name) {
        if (etName != null) etName.setText(name);
    }

    //取消、完成
    @OnClick({R.id.tv_ok, R.id.tv_cancel}) void click(View view) {
        // An empty name skips onShow but still reaches dismiss() below, so the dialog closes
        // without reporting.
        if (view.getId() == R.id.tv_ok) {
            if (listener2 != null && !TextUtils.isEmpty(etName.getText())) listener2.onShow(this);
        } else if (view.getId() == R.id.tv_cancel) {
            if (listener2 != null) listener2.onHide(this);
        } else {
            // Any other view id returns before dismiss(), leaving the dialog open.
            return;
        }
        dismiss();
    }
}
