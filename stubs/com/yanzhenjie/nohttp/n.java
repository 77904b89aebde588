// Stand-in for NoHttp's OkHttpNetworkExecutor (minified name n), written from its callers.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.b.f;
import com.yanzhenjie.nohttp.c.e;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests with okhttp.
 */
public class n {

    private OkHttpClient client = new OkHttpClient();

    void configure(f cacheStore, e cookieStore) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (cacheStore != null)
            builder.cache(cacheStore.cache);
        if (cookieStore != null)
            builder.cookieJar(cookieStore);
        client = builder.build();
    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
