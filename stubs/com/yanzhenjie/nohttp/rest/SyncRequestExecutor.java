// Stand-in for NoHttp's SyncRequestExecutor, written from its callers.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.l;

import java.io.IOException;

/**
 * Sends a request on the calling thread. A reply with a status outside 2xx counts as failed.
 */
public enum SyncRequestExecutor {
    INSTANCE;

    public <T> Response<T> execute(c<T> request) {
        int code = -1;
        try (okhttp3.Response reply = l.executor().execute(request.build())) {
            code = reply.code();
            if (!reply.isSuccessful())
                throw new IOException("HTTP " + code + " " + reply.message());
            return new Response<>(code, request.parse(reply.body()), null);
        } catch (Exception e) {
            return new Response<>(code, null, e);
        }
    }
}
