// Stand-in for ExoPlayer's NoOpCacheEvictor, written from its callers: never removes anything from a cache.
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor {
}
