// Stand-in for NoHttp's cache store (minified name b.f), written from its callers.
package com.yanzhenjie.nohttp.b;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

/**
 * Keeps responses by the HTTP caching rules, in okhttp's cache under the app's cache directory.
 */
public class f {

    public final Cache cache;

    public f(Context context) {
        cache = new Cache(new File(context.getCacheDir(), "nohttp"), 10 * 1024 * 1024);
    }
}
