// Stand-in for NoHttp's NoHttp (minified name l), written from its callers.
package com.yanzhenjie.nohttp;

/**
 * Installs the start-up configuration, whose executor then sends every request.
 */
public final class l {

    private static n executor;

    public static void a(h config) {
        config.executor.configure(config.cacheStore, config.cookieStore);
        executor = config.executor;
    }

    /**
     * Throws until {@link #a(h)} has run.
     */
    public static n executor() {
        if (executor == null)
            throw new IllegalStateException("NoHttp is not initialized");
        return executor;
    }
}
