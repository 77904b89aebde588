// Stand-in for ExoPlayer's Timeline, written from its callers: the durations of the playlist entries.
package com.google.android.exoplayer2;

public final class ab {

    private final long[] durationsMs;

    ab(long[] durationsMs) {
        this.durationsMs = durationsMs;
    }

    /** Whether there is no entry (nothing prepared yet). */
    public boolean a() {
        return durationsMs.length == 0;
    }

    /** The number of entries (windows). */
    public int b() {
        return durationsMs.length;
    }

    /** Fills window with entry index and returns it. */
    public b a(int index, b window) {
        window.durationMs = durationsMs[index];
        return window;
    }

    /** A period holder; the callers only create one. */
    public static final class a {
    }

    /** One playlist entry. */
    public static final class b {
        private long durationMs;

        public long c() {
            return durationMs;
        }
    }
}
