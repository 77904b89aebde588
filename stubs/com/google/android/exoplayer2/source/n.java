// Stand-in for ExoPlayer's MediaSourceEventListener, written from its callers.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface n {

    void a(int windowIndex, m.a mediaPeriodId);

    void b(int windowIndex, m.a mediaPeriodId);

    void c(int windowIndex, m.a mediaPeriodId);

    void a(int windowIndex, m.a mediaPeriodId, c mediaLoadData);

    /** Loading started. */
    void a(int windowIndex, m.a mediaPeriodId, b loadEventInfo, c mediaLoadData);

    /** Loading went on or completed. */
    void b(int windowIndex, m.a mediaPeriodId, b loadEventInfo, c mediaLoadData);

    /** Loading was cancelled. */
    void c(int windowIndex, m.a mediaPeriodId, b loadEventInfo, c mediaLoadData);

    void a(int windowIndex, m.a mediaPeriodId, b loadEventInfo, c mediaLoadData, IOException error,
           boolean wasCanceled);

    final class b {
    }

    final class c {
        /** Milliseconds of the playlist loaded so far. */
        public final long f;

        public c(long f) {
            this.f = f;
        }
    }
}
