// Stand-in for ExoPlayer's ExtractorMediaSource, written from its callers: one media file or URL.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.e_2;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.LinkedHashMap;
import java.util.Map;

public final class j implements m {

    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    /** The loading listeners, each with the handler it is called through. */
    public final Map<n, Handler> listeners = new LinkedHashMap<>();

    private j(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void a(Handler handler, n listener) {
        listeners.put(listener, handler);
    }

    public static final class a {
        private final DataSource.Factory dataSourceFactory;

        public a(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** MediaPlayer picks the extractor itself. */
        public a a(e_2 extractorsFactory) {
            return this;
        }

        /** MediaPlayer sets its own loading steps. */
        public a b(int continueLoadingCheckIntervalBytes) {
            return this;
        }

        /** MediaPlayer retries loading by itself. */
        public a a(int minLoadableRetryCount) {
            return this;
        }

        public m a(Uri uri) {
            return new j(uri, dataSourceFactory);
        }
    }
}
