// Stand-in for ExoPlayer's TrackGroupArray, written from its callers.
package com.google.android.exoplayer2.source;

public final class w {

    /** The number of tracks. */
    public final int b;

    public w(int length) {
        this.b = length;
    }
}
