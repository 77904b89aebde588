package com.quaneto.tools.motion;

import android.os.SystemClock;

/**
 * Lets an action through at most once per 500 ms, e.g. to drop quick repeated taps.
 */
public final class Throttle {

    private static final long INTERVAL = 500;
    private long lastTime = -INTERVAL;

    /**
     * @return true, and starts a new interval, when the last pass was at least 500 ms ago
     */
    public boolean tryAcquire() {
        long now = SystemClock.uptimeMillis();
        if (now - lastTime < INTERVAL) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
