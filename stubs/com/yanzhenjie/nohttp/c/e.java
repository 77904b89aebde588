// Stand-in for NoHttp's DBCookieStore (minified name c.e), written from its callers.
package com.yanzhenjie.nohttp.c;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies servers set, across restarts, in shared preferences, and sends them back with
 * matching requests.
 */
public class e implements CookieJar {

    private final SharedPreferences store;

    public e(Context context) {
        store = context.getSharedPreferences("nohttp_cookies", Context.MODE_PRIVATE);
    }

    /**
     * Each cookie is kept under its domain, path and name, with the URL that set it, so it can be
     * parsed again later.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        SharedPreferences.Editor editor = store.edit();
        for (Cookie cookie : cookies) {
            String key = cookie.domain() + cookie.path() + "|" + cookie.name();
            if (cookie.expiresAt() < System.currentTimeMillis())
                editor.remove(key);
            else
                editor.putString(key, url + "\n" + cookie);
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            String[] saved = String.valueOf(entry.getValue()).split("\n", 2);
            HttpUrl from = HttpUrl.parse(saved[0]);
            Cookie cookie = from == null || saved.length < 2 ? null : Cookie.parse(from, saved[1]);
            if (cookie != null && cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url))
                result.add(cookie);
        }
        return result;
    }
}
