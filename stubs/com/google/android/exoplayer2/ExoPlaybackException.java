// Stand-in for ExoPlayer's ExoPlaybackException, written from its callers.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    /** 0 when the media could not be loaded, 1 when playback of loaded media failed. */
    public final int type;

    ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }
}
