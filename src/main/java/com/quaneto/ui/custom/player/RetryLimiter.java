package com.quaneto.ui.custom.player;

/**
 * Counts attempts up to a fixed limit.
 */
final class RetryLimiter {

    // Maximum number of attempts before the counter is reset.
    private static final int MAX_ATTEMPTS = 2;

    // Attempts taken since the last reset.
    private int attempts;

    /**
     * Try to acquire an attempt.
     *
     * @return {@code true} if an attempt is allowed, {@code false} if the
     * attempt limit has been reached.
     */
    boolean acquire() {
        // With a limit of 2, the third and later calls return false until reset(). The count never
        // goes above the limit.
        if (attempts >= MAX_ATTEMPTS) {
            return false;
        }
        attempts++;
        return true;
    }

    /** Reset the counter. */
    void reset() {
        attempts = 0;
    }
}
