// Stand-in for ExoPlayer's PlaybackParameters, written from its callers (type only).
package com.google.android.exoplayer2;

public final class s {
}
