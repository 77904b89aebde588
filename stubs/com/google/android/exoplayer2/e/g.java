// Stand-in for ExoPlayer's TrackSelectionArray, written from its callers (type only).
package com.google.android.exoplayer2.e;

public final class g {
}
