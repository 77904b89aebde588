// Stand-in for ExoPlayer's VideoListener, written from its callers.
package com.google.android.exoplayer2.f;

public interface h {

    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /** The first video frame has been drawn. */
    void d();
}
