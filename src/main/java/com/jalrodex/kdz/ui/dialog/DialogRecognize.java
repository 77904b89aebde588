/*
 * Centred loading dialog that cannot be cancelled: it shows an animated asset and a changeable
 * hint line until the code that opened it dismisses it.
 */
package com.jalrodex.kdz.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseHostPage;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.util.GlideLoader;

public class DialogRecognize extends BaseHostPage {

    /**
     * Tied to the host, so image loads follow the host's lifecycle.
     */
    private final GlideLoader gifLoader;

    @BindView(R.id.iv_loading) ImageView ivLoading;
    @BindView(R.id.tv_hint) TextView tvHint;

    public DialogRecognize(UiHost host) {
        super(host);
        setCancelable(false);
        setCancelOnOutside(false);
        setGravity(Gravity.CENTER);
        setSize(ViewUtils.percentToPx(getContext(), 230), -2);
        inflateLayout(R.layout.dialog_recognize, R.style.FadeAnim, true);
        gifLoader = GlideLoader.fromHost(host);
    }

    private void setHint(String hint) {
        tvHint.setText(hint);
    }

    /**
     * Puts off the text change until the content is ready, so it can be called before the layout
     * exists, and returns the dialog for chaining.
     */
    public BaseDialog showHint(String hint) {
        postWhenReady(()->setHint(hint));
        return this;
    }

    @Override
    protected void onContentReady(View content) {
        super.onContentReady(content);
        // Loads the bundled "Waiting.gif" asset into the loading image once the views exist.
        gifLoader.loadAsset(ivLoading, "Waiting.gif", 0);
    }
}
