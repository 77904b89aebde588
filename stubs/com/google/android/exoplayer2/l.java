// Stand-in for ExoPlayer's Format, written from its callers: the size of the playing video.
package com.google.android.exoplayer2;

public final class l {

    /** Width and height in pixels. */
    public final int l, m;

    l(int width, int height) {
        this.l = width;
        this.m = height;
    }
}
