package com.quaneto.ui.custom.player.buffering;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableSet;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Holds the data-source factory for a media source: a plain upstream one,
 * or one reading through a disk cache when a cache directory and key are set.
 */
class CacheSourceHolder {

    // Shared OkHttp client used by the upstream data source factory.
    private static final Call.Factory httpFactory = new OkHttpClient();

    // Global registry of Cache instances keyed by directory path so that two
    // sources sharing the same disk path reuse the same underlying Cache object.
    private static final Map<String, Cache> cacheInstances = new HashMap<>();

    // Application context used to create the upstream data source factory.
    private Context appContext;
    // String passed as the user agent of the OkHttp data source factory.
    private String url;
    // Factory handed out to callers: the cache-backed one or the upstream one.
    private DataSource.Factory cacheFactory;
    // Listener attached to the cache (a no-op).
    private CacheListener cacheListener = new CacheListener();
    // Plain upstream factory without caching.
    private DataSource.Factory upstreamFactory;
    // Directory path on disk where cached media data is stored.
    private String cacheDirectory;
    // Cache key identifying the media content.
    private String cacheKey;

    /**
     * Only the application context is kept, not the context passed in.
     */
    CacheSourceHolder(Context context, String url) {
        this.appContext = context.getApplicationContext();
        this.url = url;
        this.upstreamFactory = createUpstreamFactory();
    }

    private DataSource.Factory createUpstreamFactory() {
        // The transfer listener is null, and OkHttp handles the network reads.
        DefaultDataSourceFactory defaultFactory = new DefaultDataSourceFactory(appContext, null,
                new OkHttpDataSourceFactory(httpFactory, url));
        return defaultFactory;
    }

    private static String toCacheKey(String key) {
        return key;
    }

    private static Cache getCache(String cacheDirName) {
        // One Cache per directory path. ExoPlayer does not allow two SimpleCache instances on the
        // same folder, so instances are reused.
        Cache cache = cacheInstances.get(cacheDirName);
        if (cache == null) {
            // NoOpCacheEvictor never removes content from the directory.
            Cache cacheInstance = new SimpleCache(
                    new File(cacheDirName),
                    new NoOpCacheEvictor());
            cacheInstances.put(cacheDirName, cacheInstance);
            return cacheInstance;
        }
        return cache;
    }

    DataSource.Factory resolveFactory() {
        // If either the directory or the key is null or empty, the plain upstream factory is
        // returned.
        if (TextUtils.isEmpty(cacheDirectory) || TextUtils.isEmpty(cacheKey)) {
            cacheFactory = upstreamFactory;
        } else {
            if (!(cacheFactory instanceof CacheDataSourceFactory)) {
                Cache cacheObj = getCache(cacheDirectory);
                cacheObj.a(
                        toCacheKey(cacheKey),
                        cacheListener);
                // The cache-backed factory is built and the listener registered once, then reused
                // until the cache directory changes.
                cacheFactory = new CacheDataSourceFactory(cacheObj, upstreamFactory);
            }
        }
        return cacheFactory;
    }

    public DataSource.Factory getDataSource(String cacheName) {
        // The key stays set after this call and is also used by isCached().
        this.cacheKey = cacheName;
        return resolveFactory();
    }

    public void setCacheDirectory(String cacheDir) {
        if (!TextUtils.equals(cacheDir, this.cacheDirectory)) {
            this.cacheFactory = null;
        }
        this.cacheDirectory = cacheDir;
    }

    public boolean isCached() {
        if (TextUtils.isEmpty(cacheDirectory) || TextUtils.isEmpty(cacheKey)) {
            return false;
        }
        // This creates the SimpleCache for the directory if none exists yet.
        Cache cache = getCache(cacheDirectory);
        NavigableSet<CacheSpan> holeSpans = cache.a(
                toCacheKey(cacheKey));
        // An empty span set counts as not cached. Otherwise every span must have its d flag set.
        if (holeSpans.isEmpty()) {
            return false;
        } else {
            Iterator<CacheSpan> itr = holeSpans.iterator();
            while (itr.hasNext()) {
                CacheSpan span = itr.next();
                if (!span.d) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * No-op cache listener.
     */
    private class CacheListener implements Cache.Listener {

        /**
         * All three callbacks are empty.
         */
        @Override
        public void a(Cache cache, CacheSpan span) {
        }

        @Override
        public void a(Cache cache, CacheSpan span,
                         CacheSpan newSpan) {
        }

        @Override
        public void b(Cache cache, CacheSpan span) {
        }
    }
}
