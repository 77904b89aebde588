/*
 * Repeats one request on a new background thread until a stop condition is met, reporting through
 * PollCallback. Each round asks shouldStop, runs the request synchronously, and stops on failure
 * or cancellation. It then asks isDone, checks the poll limit and sleeps out the rest of the
 * interval. onFinished is called at the end of every run with the last response, which is null if
 * shouldStop ended the first round.
 */
package com.quaneto.tools.polling;

import com.quaneto.tools.log.Logger;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;
import com.yanzhenjie.nohttp.rest.c;
import com.yanzhenjie.nohttp.rest.Response;

public class RequestPoller {

    private static final Logger log = Logger.forClass(RequestPoller.class);
    private final PollConfig config;

    private RequestPoller(PollConfig config) {
        this.config = config;
    }

    public static RequestPoller createDefault() {
        return create(PollConfig.createDefault());
    }

    public static RequestPoller createWithLimits(int maxTimes, int intervalMillis) {
        return create(new PollConfig(maxTimes, intervalMillis));
    }

    public static RequestPoller create(PollConfig config) {
        if (config != null) return new RequestPoller(config);
        // A null config falls back to Integer.MAX_VALUE polls every 2000 ms.
        return createDefault();
    }

    public void poll(c request, PollCallback callback) {
        // Returns at once; each call starts its own thread, so callbacks run off the caller's
        // thread.
        new PollThread(config.maxPolls, config.intervalMillis, request, callback).start();
    }

    public interface PollCallback {
        void onTimesUp(int times);

        void onFinished(Response response);

        boolean shouldStop(int times, c request);

        /**
         * 上个请求成功后，判断是否结束轮询，如果结束则调用 {@link #onFinished(g)} 然后结束请求，反之继续轮询
         *
         * @return 是否结束轮询
         */
        boolean isDone(Response response);
    }

    private static class PollThread extends Thread {

        private int maxPolls;
        private int intervalMillis;
        private c request;
        private PollCallback callback;

        private PollThread(int maxPolls, int intervalMillis, c request, PollCallback callback) {
            this.maxPolls = maxPolls;
            this.intervalMillis = intervalMillis;
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            int times = 0;
            long lastPollMillis = System.currentTimeMillis();
            Response response = null;
            while (true) {
                // shouldStop sees the number of requests already made before the counter is
                // bumped: 0 before the first request, 1 before the second.
                if (this.callback.shouldStop(times++, this.request)) {
                    log.debug("this.callback.onNextPoll exit");
                    break;
                }
                response = SyncRequestExecutor.INSTANCE.execute(this.request);
                if (response == null || !response.isSucceed() || response.getException() != null || this.request.isCancelled()) {
                    log.debug("this.request.isCancelled() " + this.request.isCancelled());
                    break;
                }
                log.error("onPolling--->" + times);
                if (this.callback.isDone(response)) {
                    break;
                }
                // With maxPolls 3, the third request leaves times at 3, so onTimesUp(3) fires, no
                // fourth request is made, and onFinished still runs after the loop.
                if (times >= maxPolls) {
                    log.error("onPollTimesUp--->" + times);
                    this.callback.onTimesUp(times);
                    break;
                }
                // lastPollMillis 到 当前时间 时间段毫秒数
                long mills = System.currentTimeMillis() - lastPollMillis;
                // The sleep covers only the time left after the request and isDone. With a 2000 ms
                // interval and 500 ms spent, it sleeps 1500 ms; a negative difference from the
                // clock stepping back skips the sleep.
                if (mills < this.intervalMillis && mills >= 0) {
                    long sleepTime = this.intervalMillis - mills;
                    try {
                        // An interrupt only cuts the current sleep short; the loop keeps polling.
                        Thread.sleep(Math.max(0, sleepTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                lastPollMillis = System.currentTimeMillis();
            }
            log.error("onPollFinished.");
            this.callback.onFinished(response);
        }
    }

}
