package com.quaneto.ui.custom.player.buffering;

/**
 * Controls looped playback of a segment defined by a start time and an end
 * position. When playback reaches the end boundary, it seeks back to the
 * start.
 */
class LoopController {

    // Player whose position is checked against the loop boundaries.
    private final VideoPlayer controller;

    // Source of progress ticks.
    private final ProgressTicker renderer;
    // Listener that reacts to progress ticks and player lifecycle events.
    private final LoopListener listener = new LoopListener();
    // Loop start position in milliseconds (the position seeked to when looping back).
    private long startPosition;

    // Length of the loop window in milliseconds, or -1 when extending to the content end.
    private long windowLength;

    // Desired repeat count for the loop; 0 is taken as one pass, a negative value means infinite.
    private int repeatCount;

    // Number of times playback has looped back to the start position so far.
    private int loopCount;

    LoopController(VideoPlayer controller, ProgressTicker renderer, long startPosition,
                   long endPosition, int repeat) {
        this.controller = controller;
        this.renderer = renderer;
        this.startPosition = Math.max(0, startPosition);
        // Long.MIN_VALUE means the loop runs to the content end. Otherwise the window is end minus
        // start, floored at 0: start 1000 and end 5000 give 4000.
        this.windowLength = Long.MIN_VALUE == endPosition ? -1 : Math
                .max(0, endPosition - startPosition);
        // A repeat of 0 becomes 1. A negative value never pauses and never increases loopCount.
        this.repeatCount = 0 == repeat ? 1 : repeat;
        renderer.setInterval(0);
        controller.addListener(listener);
        renderer.addListener(listener);
    }

    void reset(long startPosition, long endPosition, int repeat) {
        this.startPosition = Math.max(0, startPosition);
        this.windowLength = Long.MIN_VALUE == endPosition ? -1 : Math
                .max(0, endPosition - startPosition);
        this.repeatCount = 0 == repeat ? 1 : repeat;
        loopCount = 0;
    }

    /**
     * Bridge that receives both player lifecycle events (to reset the loop
     * counter) and progress-tick events (to perform boundary checks and loop).
     */
    private class LoopListener extends PlayerListener
            implements ProgressTicker.ProgressListener {

        // Reset the loop counter once the player is prepared.
        @Override
        public void onPrepared() {
            super.onPrepared();
            // Each new prepare starts the repeat budget from zero.
            loopCount = 0;
        }

        // -- ProgressListener --

        // Check loop boundaries: if the player is before the window start,
        // seek there; if it reaches the end, advance the loop counter and
        // either jump back or pause based on the remaining repeat budget.
        @Override
        public void onTick(long progress, long duration) {
            // This seeks only when progress is more than 100 ms before the start, so small offsets
            // do not trigger it.
            if (progress < startPosition - 100) {
                controller.seekTo(startPosition);
            }
            // In content-end mode this fires within 100 ms of the duration. In window mode it
            // fires 100 ms past the end: start 1000 and window 4000 fire above 5100.
            if (windowLength == -1 ? progress >= duration - 100
                    : progress > startPosition + windowLength + 100) {
                // With a repeat of 3, loopCount goes 0, 1, 2 with a seek back each time, then
                // playback pauses at 2. That gives three passes.
                if (repeatCount >= 0 && loopCount >= repeatCount - 1) {
                    controller.pause();
                    loopCount = 0;
                } else {
                    controller.seekTo(startPosition);
                    if (repeatCount > 0) {
                        loopCount++;
                    }
                }
            }
        }

        @Override
        public void onResetComplete() {
            super.onResetComplete();
            loopCount = 0;
        }
    }
}
