package com.jalrodex.kdz.net;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Gets the outcome of one request on the main thread: onSucceed for a reply, onFailed when the
 * request failed (its exception is in the response).
 */
public interface HttpCallback<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);
}
