// Stand-in for NoHttp's InitializationConfig and its Builder (minified name h), written from its callers.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.b.f;
import com.yanzhenjie.nohttp.c.e;

/**
 * The network executor, the cache store and the cookie store. A part left out is not used.
 */
public final class h {

    final n executor;
    final f cacheStore;
    final e cookieStore;

    private h(Builder builder) {
        executor = builder.executor != null ? builder.executor : new n();
        cacheStore = builder.cacheStore;
        cookieStore = builder.cookieStore;
    }

    public static Builder a(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private n executor;
        private f cacheStore;
        private e cookieStore;

        public Builder a(n executor) {
            this.executor = executor;
            return this;
        }

        public Builder a(f cacheStore) {
            this.cacheStore = cacheStore;
            return this;
        }

        public Builder a(e cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
