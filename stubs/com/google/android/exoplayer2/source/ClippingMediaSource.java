// Stand-in for ExoPlayer's ClippingMediaSource, written from its callers: a source played from start to end.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public final class ClippingMediaSource implements m {

    public final m source;
    /** Bounds in microseconds; a negative end means the end of the media. */
    public final long startUs, endUs;

    public ClippingMediaSource(m source, long startUs, long endUs) {
        this.source = source;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public void a(Handler handler, n listener) {
        source.a(handler, listener);
    }
}
