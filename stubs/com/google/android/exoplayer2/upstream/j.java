// Stand-in for ExoPlayer's DefaultBandwidthMeter, written from its callers: MediaPlayer measures its own bandwidth.
package com.google.android.exoplayer2.upstream;

public final class j {
}
