// Stand-in for NoHttp's Response (also written rest.g before the callers were normalized), written from its callers.
package com.yanzhenjie.nohttp.rest;

/**
 * The outcome of one request, either a result or the exception that ended it.
 */
public class Response<T> {

    private final int code;
    private final T result;
    private final Exception exception;

    Response(int code, T result, Exception exception) {
        this.code = code;
        this.result = result;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    /**
     * -1 when no reply came.
     */
    public int responseCode() {
        return code;
    }
}
