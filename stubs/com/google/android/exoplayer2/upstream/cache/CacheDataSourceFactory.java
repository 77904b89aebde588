// Stand-in for ExoPlayer's CacheDataSourceFactory, written from its callers: a cached copy when there is one, else upstream.
package com.google.android.exoplayer2.upstream.cache;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class CacheDataSourceFactory implements DataSource.Factory {

    private final Cache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    /** The cache key is the media's Uri. */
    @Override
    public void open(Context context, MediaPlayer player, Uri uri) throws IOException {
        for (CacheSpan span : cache.a(uri.toString())) {
            if (span.d) {
                player.setDataSource(span.file.getPath());
                return;
            }
        }
        upstreamFactory.open(context, player, uri);
    }
}
