// Stand-in for ExoPlayer's Cache, written from its callers: media kept on disk under a key.
package com.google.android.exoplayer2.upstream.cache;

import java.util.NavigableSet;

public interface Cache {

    /** Adds a listener for the spans of key and returns the spans there are now. */
    NavigableSet<CacheSpan> a(String key, Listener listener);

    /** The spans kept for key. */
    NavigableSet<CacheSpan> a(String key);

    interface Listener {
        /** A span was added. */
        void a(Cache cache, CacheSpan span);

        /** A span was replaced by newSpan. */
        void a(Cache cache, CacheSpan span, CacheSpan newSpan);

        /** A span was removed. */
        void b(Cache cache, CacheSpan span);
    }
}
