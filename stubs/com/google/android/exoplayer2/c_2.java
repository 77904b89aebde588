// Stand-in for ExoPlayer's C (constants and time conversion), written from its callers.
package com.google.android.exoplayer2;

public final class c_2 {

    /** Milliseconds to microseconds; the "end of source" and "unset" markers pass unchanged. */
    public static long b(long timeMs) {
        return timeMs == Long.MIN_VALUE || timeMs == Long.MIN_VALUE + 1 ? timeMs : timeMs * 1000;
    }
}
