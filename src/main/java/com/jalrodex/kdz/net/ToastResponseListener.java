package com.jalrodex.kdz.net;

import com.jalrodex.kdz.R;
import com.quaneto.ui.base.BaseApplication;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Passes the outcome on to the callback, and tells the user with a toast when the request failed.
 */
public class ToastResponseListener implements HttpCallback<String> {

    private final HttpCallback<String> callback;

    public ToastResponseListener(HttpCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        callback.onSucceed(what, response);
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        BaseApplication.showToast(BaseApplication.getInstance().getString(R.string.prompt_network_unavailable));
        callback.onFailed(what, response);
    }
}
