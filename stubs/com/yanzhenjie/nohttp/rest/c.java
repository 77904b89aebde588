// Stand-in for NoHttp's Request (minified name rest.c), written from its callers.
package com.yanzhenjie.nohttp.rest;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * One request, which builds the okhttp request to send and turns the reply body into its result
 * type.
 */
public abstract class c<T> {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    abstract Request build() throws IOException;

    abstract T parse(ResponseBody body) throws IOException;
}
