/*
 * Ties the trim seek bar, the player and the touch stream of ActClipVideo together, keeping the
 * selection in clipParams: channelCount holds the start and audioBitrate the length, in the units
 * of the media duration. When a handle moves, ClipBlock converts pixels to times, writes them to
 * clipParams, seeks the player and reports to updateSelection. The player listener loops playback
 * inside that range and moves the progress indicator, while a tap toggles play. Touches within the
 * activity's seek area go to a gesture listener that passes horizontal drags to the block's
 * slider.
 */
package com.jalrodex.kdz.ui.video.clip;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.jalrodex.kdz.ui.video.clip.dependencies.ClipInfo;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipSeekBar;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipSettings;
import com.jalrodex.kdz.ui.video.clip.dependencies.ThumbnailReader;
import com.jalrodex.kdz.ui.video.clip.dependencies.TrimBlock;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.motion.GestureAdapter;
import com.quaneto.tools.motion.MotionState;
import com.quaneto.tools.motion.MotionTracker;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.tools.motion.TransformCallback;
import com.quaneto.ui.base.ComponentBase;
import com.quaneto.ui.custom.player.ExoPlayerView;
import com.quaneto.ui.custom.player.MediaException;
import com.quaneto.ui.custom.player.PlayerListener;

import java.util.Vector;

public class ClipController {
    private final Logger log = Logger.forObject(this);
    private ActClipVideo activity;
    private ClipSeekBar seekBar;
    private ExoPlayerView playerView;
    private ClipInfo clipParams;
    private ClipBlock clipBlock;
    private MotionTracker motionDetector;
    private View indicatorView;
    /**
     * Full media length, read from clipParams.audioBitrate at construction while it still spans
     * the whole video; pixel-time conversions scale by it.
     */
    private long duration;
    /**
     * Y of the last ACTION_DOWN, or -1 after a touch ends; a gesture is forwarded only if it
     * started inside the seek area.
     */
    private float lastTouchY = -1;
    private TouchDispatcher slideDetector;

    @SuppressLint("ClickableViewAccessibility")
    public ClipController(ActClipVideo activity, ExoPlayerView playerView, ClipSeekBar seekBar, View indicatorView, ClipInfo clipParams) {
        this.activity = activity;
        this.playerView = playerView;
        this.seekBar = seekBar;
        this.indicatorView = indicatorView;
        this.clipParams = clipParams;
        this.duration = this.clipParams.audioBitrate;
        this.motionDetector = new MotionTracker(activity);
        final SlideGestureListener listener = new SlideGestureListener();
        this.slideDetector = new TouchDispatcher(activity, listener);
        this.slideDetector.setTransformCallback((TransformCallback) listener);
        // 注册触屏监测控件
        this.activity.addFragment(new ComponentBase() {
            @Override
            public boolean onTouch(MotionEvent event) {
                ClipController.this.motionDetector.updateState(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    ClipController.this.lastTouchY = event.getY();
                }
                if (ClipController.this.activity.isTouchInSeekArea(event.getY())) {
                    if (ClipController.this.activity.isTouchInSeekArea(ClipController.this.lastTouchY)) {
                        ClipController.this.slideDetector.dispatchTouch(event, false);
                    }
                }
                return super.onTouch(event);
            }

            @Override
            public void onLowMemory2() {
                super.onLowMemory2();
                ClipController.this.playerView.onPause();
            }
        });
        // ClipBlock's constructor reads duration, seekBar and clipParams, so it must come after
        // those fields are set.
        this.clipBlock = new ClipBlock(this);
        // 注册播放器监测
        this.playerView.setMonitor(new PlayerListener() {
            @Override
            public boolean onInterceptBack(boolean seamless) {
                return true;
            }

            @Override
            public void onPrepared() {
                super.onPrepared();
                // Starts from the selection start and passes -1 pixel positions so updateSelection
                // only refreshes the duration label.
                ClipController.this.playerView.seekTo(ClipController.this.clipParams.channelCount);
                ClipController.this.playerView.play();
                ClipController.this.activity.updateSelection(false, 0, ClipController.this.clipParams.channelCount,
                    ClipController.this.clipParams.audioBitrate, -1, -1, 0);
                ClipController.this.indicatorView.setTranslationX(ClipController.this.clipBlock.getBlockX());
            }

            @Override
            public void onStart() {
                super.onStart();
                ClipController.this.activity.setPlayIconVisible(false);
                ClipController.this.indicatorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPause() {
                super.onPause();
                ClipController.this.activity.setPlayIconVisible(true);
                ClipController.this.indicatorView.setVisibility(View.GONE);
            }

            @Override
            public void onError(MediaException ex) {
                super.onError(ex);
                final int errorCode = ex.getErrorCode();
                ClipController.this.activity.showToast("视频解码错误 --" + errorCode);
                final int code = ex.getErrorCode();
                final String msg = ex.getMsg();
                ClipController.this.log.error("error --> code: " + code + ", msg: " + msg);
            }

            @Override
            public void onBandwidth(float percent, long progress, long popPoint) {
                super.onBandwidth(percent, progress, popPoint);
                // Keeps playback inside the selection: a position before the start or at or after
                // start + length seeks back to the start while playing, so start 20000 with length
                // 30000 loops at 50000.
                if (percent < 0) {
                    return;
                }
                if (progress < ClipController.this.clipParams.channelCount
                    || progress >= ClipController.this.clipParams.channelCount + ClipController.this.clipParams.audioBitrate) {
                    if (ClipController.this.playerView.isPlaying()) {
                        ClipController.this.playerView.seekTo(ClipController.this.clipParams.channelCount);
                    }
                    return;
                }
                if (ClipController.this.clipBlock == null || ClipController.this.seekBar == null) {
                    return;
                }
                // Only fractions in (0, 1] move the indicator; its x is the block offset plus the
                // pixel width of percent × popPoint.
                if (percent <= 0 || percent > 1) {
                    return;
                }
                ClipController.this.indicatorView.setTranslationX(ClipController.this.clipBlock.getBlockX() + ClipController.this.clipBlock.timeToPixel((long) (percent * popPoint)));
            }

            @Override
            public void onTouchEvent(MotionEvent e, boolean b, boolean b1) {
                super.onTouchEvent(e, b, b1);
                // Either flag set skips the toggle; otherwise a tap pauses a playing video or
                // resumes it, first jumping to the start if the position lies outside the
                // selection.
                if (b || b1) {
                    return;
                }
                if (ClipController.this.playerView == null) {
                    return;
                }
                if (ClipController.this.playerView.isPlaying()) {
                    ClipController.this.playerView.pause();
                } else {
                    final int end = ClipController.this.clipParams.channelCount + ClipController.this.clipParams.audioBitrate;
                    if (ClipController.this.playerView.getCurrentPosition() < ClipController.this.clipParams.channelCount
                        || ClipController.this.playerView.getCurrentPosition() >= end) {
                        ClipController.this.playerView.seekTo(ClipController.this.clipParams.channelCount);
                    }
                    //恢复播放
                    ClipController.this.playerView.play();
                }
            }
        });
    }

    public void pausePlayback() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Clears the cached thumbnail list and releases the player.
     */
    public void release() {
        if (clipBlock != null) {
            clipBlock.clearThumbnails();
        }
        if (playerView != null) {
            playerView.release();
        }
    }

    /**
     * Horizontal offset of the selection block, which the activity uses to center its time label;
     * 0 until the block exists.
     */
    public float getBlockOffsetX() {
        return clipBlock == null ? 0 : clipBlock.getBlockX();
    }

    /**
     * Owns the trim slider and its thumbnail source and turns slider pixels into times for
     * clipParams.
     */
    private class ClipBlock {
        private ClipSettings sliderInfo;
        private TrimBlock slider;
        private Vector<Bitmap> thumbnails = new Vector<>();
        private ThumbnailReader sliderData;

        ClipBlock(ClipController controller) {
            // The slider reports each change through onBlockChanged.
            slider = new TrimBlock(controller.activity, "",
                (handle, mode, left, inner, percent, gesture) ->
                    onBlockChanged(handle, mode, left, inner, percent, gesture));
            slider.setSideLocks(false, true, false);
            //滑块数据提供者
            sliderData = new ThumbnailReader();
            //滑块绑定数据源
            sliderInfo = new ClipSettings(controller.clipParams.metaData);
            sliderData.setSource(sliderInfo);
            // Initial selection: a video longer than 60025 starts with a centered 60025 window, so
            // 100000 gives start (100000 - 60025) / 2 = 19987, and shorter ones select everything;
            // 3025 matches the floor onBlockChanged applies.
            controller.seekBar.setClipData(
                controller.duration > 60_025 ? (controller.duration - 60_025) / 2L : 0,
                Math.min(controller.duration, 60_025L),
                3_025L,
                controller.duration,
                sliderData,
                sliderInfo,
                thumbnails,
                slider
            );
        }

        /**
         * 局部坐标系中滑块间时间长度
         */
        private int pixelToTime(int x) {
            // Scales by duration per content pixel; 120000 over 1000 px maps x = 250 to 30000.
            return (int) (x * (ClipController.this.duration * 1.0f / ClipController.this.seekBar.getContentLength()));
        }

        private int timeToPixel(long time) {
            // Inverse of pixelToTime; the same figures map 30000 back to 250 px.
            return (int) (time * (ClipController.this.seekBar.getContentLength() * 1.0f / ClipController.this.duration));
        }

        private void clearThumbnails() {
            thumbnails.clear();
        }

        /**
         * 拖动滑块
         */
        private void slideBy(float delta) {
            slider.clampStart(delta);
        }

        private void onBlockChanged(int handle, int mode, float startPixel, float innerWidth, float endPixel, int endSnap
        ) {
            // The start comes from the block's left pixel and the length from its inner width,
            // never below 3025 even when the width maps to less.
            ClipController.this.clipParams.channelCount = pixelToTime((int) startPixel);
            ClipController.this.clipParams.audioBitrate = (int) Math.max(3_025L, pixelToTime((int) innerWidth));
            // Pauses and seeks to the edge being dragged, the end for mode 4 and the start
            // otherwise, so the frame under that handle is shown.
            ClipController.this.playerView.pause();
            if (4 == mode) {
                ClipController.this.playerView.seekTo(ClipController.this.clipParams.channelCount + ClipController.this.clipParams.audioBitrate);
            } else {
                ClipController.this.playerView.seekTo(ClipController.this.clipParams.channelCount);
            }
            ClipController.this.seekBar.setIndicatorActive(false);
            // For mode 4 the handle width is added so the time label sits past the right handle;
            // endSnap reaches updateSelection as rightSide.
            ClipController.this.activity.updateSelection(slider.moved, mode,
                ClipController.this.clipParams.channelCount, ClipController.this.clipParams.audioBitrate,
                startPixel, innerWidth + (mode == 4 ? slider.handleWidth : 0.0f), endSnap);
            ClipController.this.seekBar.postInvalidate();
        }

        /**
         * The handle width serves as the block's x offset for the indicator and label positions.
         */
        private float getBlockX() {
            return slider == null ? 0 : slider.handleWidth;
        }
    }

    private class SlideGestureListener extends GestureAdapter {

        private MotionState lastState;

        @Override
        public void translate(float dx, float dy) {
            // Only moves classified MOVE_L or MOVE_R slide the block, scaled down by 14, so a dx
            // of 28 passes 2.
            lastState = ClipController.this.motionDetector.getState();
            if (lastState == MotionState.MOVE_L
                || lastState == MotionState.MOVE_R) {
                if (ClipController.this.playerView != null && clipBlock != null) {
                    clipBlock.slideBy(dx / 14.0f);
                    ClipController.this.log.debug("----slideBlockDueGesture " + (dx / 14.0f));
                }
            }
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            // Later moves are checked against -1 instead of the old down position until the next
            // ACTION_DOWN.
            ClipController.this.lastTouchY = -1;
            return super.onTouchEnd(event);
        }
    }
}
