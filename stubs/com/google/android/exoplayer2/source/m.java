// Stand-in for ExoPlayer's MediaSource, written from its callers.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public interface m {

    /** Adds a listener for the loading of this source, called through handler. */
    void a(Handler handler, n listener);

    /** Identifies the part of a source an event is about. */
    final class a {
    }
}
