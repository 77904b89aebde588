// Stand-in for ExoPlayer's MappingTrackSelector, written from its callers (only its track info is used).
package com.google.android.exoplayer2.e;

import com.google.android.exoplayer2.source.w;

public final class e {

    /** The tracks of the prepared media, per renderer: 0 video, 1 audio, 2 text. */
    public static final class a {
        private final int[] trackCounts;

        public a(int[] trackCounts) {
            this.trackCounts = trackCounts;
        }

        /** The number of renderers. */
        public int a() {
            return trackCounts.length;
        }

        /** The tracks renderer can play. */
        public w b(int renderer) {
            return new w(trackCounts[renderer]);
        }
    }
}
