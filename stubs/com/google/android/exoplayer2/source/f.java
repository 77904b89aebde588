// Stand-in for ExoPlayer's ConcatenatingMediaSource, written from its callers: sources played one after another.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class f implements m {

    public final List<m> sources = new ArrayList<>();

    public void a(m source) {
        sources.add(source);
    }

    @Override
    public void a(Handler handler, n listener) {
        for (m source : sources) source.a(handler, listener);
    }
}
