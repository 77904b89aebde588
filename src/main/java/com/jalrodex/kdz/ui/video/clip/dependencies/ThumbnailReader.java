/*
 * Decodes video thumbnails on a background handler thread and hands each one to a listener on the
 * main thread. start creates the worker thread and, when a ClipSettings source is set, takes the
 * uri and sizes from it; requestThumbs then fixes the end time and interval and posts readFrames
 * to the worker, which posts each scaled frame back through mainHandler. release stops the thread
 * and zeroes the timing, so a later start and request begin afresh.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalrodex.kdz.App;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.media.codec.MediaUtils;
import com.quaneto.tools.media.codec.Size2i;

import java.util.LinkedList;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class ThumbnailReader {
    private static final Logger logger = Logger.forClass(ThumbnailReader.class);

    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Size2i scaledSize;

    private Handler workerHandler, mainHandler = new Handler(Looper.getMainLooper());

    private BitmapCallback listener;

    private String videoUri;
    private Size2i sourceSize;
    private int frameInterval;
    private int frameIndex;
    private int endTime;

    private ClipSettings source;

    private final LinkedList<Integer> pendingTimes = new LinkedList<>();

    private final Runnable timeoutTask = () -> onReadTimeout();
    private final Runnable pollTask = this::release;


    /**
     * Opens its own retriever per call and walks from t to endTime in frameInterval steps, asking
     * for the nearest sync frame; getFrameAtTime expects microseconds, hence the factor of 1000.
     * Any exception ends the walk, and the retriever is released either way.
     */
    private void readFrames(final long t) {
        MediaMetadataRetriever decoder = null;
        try {
            decoder = new MediaMetadataRetriever();
            decoder.setDataSource(App.getApp(), Uri.parse(videoUri));
            for (long time = t, index = 0; time <= endTime; ++index) {
                logger.debug("++ start readFrames " + index + ", frameTime:" + time + ", end:" + endTime);
                Bitmap frame = decoder.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // 缩放图片
                try {
                    // createScaledBitmap throws on a null frame, so a failed decode is caught here
                    // and the null is still delivered to the listener.
                    frame = Bitmap.createScaledBitmap(frame, scaledSize.width, scaledSize.height, false);
                } catch (Throwable e) {
                    // 缩放失败时沿用原图
                    e.printStackTrace();
                }

                logger.debug("-- end readFrames " + index + ", frameTime:" + time + ", end:" + endTime);
                // A separate variable is needed because the lambda cannot capture frame, which is
                // reassigned above.
                Bitmap tmp = frame;
                mainHandler.post(() -> deliverBitmap(tmp));
                time += frameInterval;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (decoder != null) {
                MediaMetadataUtils.releaseQuietly(decoder);
            }
        }
    }

    private void deliverBitmap(Bitmap frame) {
        listener.onBitmapReady(frame);
    }

    /**
     * 读取超时时丢弃一个待处理的时间点
     */
    private void onReadTimeout() {
        logger.debug("read timeout poll----->" + pendingTimes.poll());
    }

    public void release() {
        if (!isRunning()) {
            return;
        }
        workerHandler.removeCallbacks(timeoutTask);
        workerHandler.removeCallbacks(pollTask);

        logger.debug("destroy().");
        // Zeroing the interval and end time lets the first requestThumbs after the next start
        // compute them again.
        frameInterval = endTime = frameIndex = 0;
        workerHandler.getLooper().quitSafely();
        workerHandler = null;
        pendingTimes.clear();
    }

    /**
     * @param width  缩略图宽度
     * @param height 缩略图高度
     */
    public void setTargetSize(int width, int height) {
        // 缩略图默认大小
        this.scaledSize = new Size2i(width, height);
    }

    public void requestThumbs(final int start, int end, int interval) {
        requestThumbs(start, end, interval, true);
    }

    /**
     * 设置目标时间，并解码缩略图
     *
     * @param start    起始时间点
     * @param end      结束时间点
     * @param interval 帧捕捉间隔（单位ms）
     * @param force    是否缩短结束时间并按原帧数重新计算间隔
     */
    public void requestThumbs(final int start, int end, int interval, boolean force) {
        if (!isRunning()) {
            return;
        }
        // Timing is fixed only by the first request after start or release; later calls reuse it
        // and change only the start point.
        if (frameInterval == 0 && endTime == 0) {
            final int frameCount = (end - start) / interval + 1;
            // With force, end is pulled in by 500 minus start and the interval is recomputed to
            // keep the frame count: start 50, end 10050 and interval 1000 give 11 frames, end 9600
            // and interval 872, sampling 50 through 8770.
            if (force) {
                end -= 500 - start;
                interval = end / frameCount;
            }
            endTime = end;
            frameInterval = interval;
        }
        workerHandler.post(new Runnable() {

            @Override
            public void run() {
                readFrames(start);
            }
        });
    }

    public void start(BitmapCallback listener) {
        // A second start while running changes nothing, not even the listener.
        if (!isRunning()) {
            this.workerHandler = MediaUtils.createSimpleHandler("MediaThumbReader");

            if (null != source) {
                setVideoUri(source.getUri());
                setTargetSize(source.getFrameWidth(), source.getFrameHeight());
                setDisplaySize(source.getMetaData().width, source.getMetaData().height);
            }
            this.listener = listener;
        }
    }

    public void setSource(ClipSettings src) {
        this.source = src;
    }

    /**
     * 设置视频uri
     */
    public void setVideoUri(String uri) {
        this.videoUri = uri;
    }

    public void setDisplaySize(int width, int height) {
        this.sourceSize = new Size2i(width, height);
    }

    public boolean isRunning() {
        return null != workerHandler;
    }
}
