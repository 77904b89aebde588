// Stand-in for ExoPlayer's ExoPlayerFactory, written from its callers.
package com.google.android.exoplayer2;

import android.content.Context;

public final class h {

    public static aa a(Context context, com.google.android.exoplayer2.e.c trackSelector) {
        return new aa(context, trackSelector);
    }
}
