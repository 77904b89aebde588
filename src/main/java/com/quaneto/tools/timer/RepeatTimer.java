/*
 * Counts from start toward end in fixed steps on a Handler. onTick gets each value after start,
 * then onTick(end) and onFinish once the count reaches or passes end. start() runs the first tick
 * synchronously; later ticks are posted with the given delay through one shared Runnable, which
 * cancel removes.
 */
package com.quaneto.tools.timer;

import android.os.Handler;
import android.os.Looper;

public final class RepeatTimer {

    private Handler handler;
    private final Callback callback;
    private int start, step, end, interval, current;
    private boolean cancelled = false, suspended = false, finished = false;
    private final Runnable ticker = () -> tick();
    private Object tag;

    /**
     * @param start    start value
     * @param end      end value
     * @param step     tick step value ,can be negative number
     * @param interval delay between ticks in milliseconds
     * @param callback callback invoked on the handler's thread
     * @param tag      instance tag
     */
    private RepeatTimer(Handler handler, int start, int end, int step, int interval,
                        Callback callback, Object tag) {
        this.handler = handler;
        this.callback = callback;
        this.start = start;
        this.step = step;
        this.end = end;
        this.interval = interval;
        this.current = start;
        this.tag = tag;
        // The long product avoids int overflow. It is non-negative when step is zero or points
        // away from end, so the timer finishes in the constructor with onFinish alone. Example:
        // start 10, end 0, step 1 gives 10, so the timer is already finished.
        if (((long) start - end) * step >= 0) {
            finished = true;
            callback.onFinish();
        }
    }

    public static RepeatTimer create(int start, int end, int step, int interval, Callback callback) {
        return create(new Handler(Looper.getMainLooper()), start, end, step, interval, callback);
    }

    public static RepeatTimer create(Handler handler, int start, int end, int step, int interval,
                                     Callback callback) {
        return create(handler, start, end, step, interval, callback, null);
    }

    /**
     * create timer with handler
     */
    public static RepeatTimer create(Handler handler, int start, int end, int step, int interval,
                                     Callback callback, Object tag) {
        return new RepeatTimer(handler, start, end, step, interval, callback, tag);
    }

    private void tick() {
        if (finished) return;
        // Example: 0 to 10 with step 3 reports 3, 6 and 9. Then current 12 gives (12-10)*3 = 6, so
        // finish reports 10 and calls onFinish.
        if (((long) current - end) * step < 0) {
            if (current != start) callback.onTick(current);
            if (!cancelled && !suspended) {
                current += step;
                handler.postDelayed(ticker, interval);
            }
        } else finish();
    }

    public RepeatTimer start() {
        tick();
        return this;
    }

    /**
     * Removes any pending tick. With modifyToEnd, onFinish is called without onTick(end), unless
     * the timer has already finished.
     */
    public RepeatTimer cancel(boolean modifyToEnd) {
        handler.removeCallbacks(ticker);
        cancelled = true;
        if (modifyToEnd && !finished)
            callback.onFinish();
        return this;
    }

    public RepeatTimer finish() {
        if (!finished) {
            finished = true;
            callback.onTick(end);
            callback.onFinish();
        }
        return this;
    }

    public interface Callback {
        public void onTick(int count);

        public void onFinish();
    }

}
