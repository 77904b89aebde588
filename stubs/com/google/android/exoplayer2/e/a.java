// Stand-in for ExoPlayer's AdaptiveTrackSelection, written from its callers (only its factory is made).
package com.google.android.exoplayer2.e;

import com.google.android.exoplayer2.upstream.j;

public final class a {

    /** The track selection factory; MediaPlayer picks its own tracks and measures its own bandwidth. */
    public static final class a_2 {
        public a_2(j bandwidthMeter) {
        }
    }
}
