/*
 * Draggable strip for choosing which screen-wide window of a track plays. The strip is maxWidth px
 * wide. When it is wider than the screen it can be dragged or flung, and each settled position
 * becomes a start and end time in ms. Those times are reported to onSeek and played as a tracked
 * window on the shared player. A progress tick slides a white bar to mark the playing position.
 * The first seek runs from a post queued at the end of construction.
 */
package com.jalrodex.kdz.ui.music.clip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.data.PairCallback;
import com.quaneto.tools.motion.GestureAdapter;
import com.quaneto.tools.motion.MotionState;
import com.quaneto.tools.motion.MotionTracker;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.player.buffering.ProgressTicker;
import com.quaneto.ui.custom.player.buffering.VideoPlayer;

public class ClipSeekBar2 {

    TouchConstraintLayout root;
    private View whiteBar;
    private FrameLayout bar;
    private ObjectAnimator gotoAnimator;
    /**
     * maxWidth is the full strip width in px; screenWidth is how much of it is visible at once.
     */
    private int screenWidth, maxWidth;
    /**
     * Holds milliseconds of music per pixel (musicDuration / screenWidth): pixels times this gives
     * ms, and ms divided by it gives pixels.
     */
    private float pxPerMs;
    private int startMs, endMs;
    /**
     * Lowest allowed translationX, screenWidth - maxWidth; the strip's translation stays between
     * this and 0, e.g. a 3240 px strip on a 1080 px screen allows -2160 to 0.
     */
    private int minTranslation;
    private MotionTracker touchDetector;
    private TouchDispatcher gestureDetector;
    private PairCallback<Integer, Integer> onSeek;
    private ClipSegment segment;
    private VideoPlayer player;
    /**
     * Set when a fling starts an animation, so the touch-up handler leaves the seek to that
     * animation's end; cleared at each touch start.
     */
    private boolean dragging;
    /**
     * True only when the strip is wider than the screen; otherwise drags, flings and touch-up
     * seeks are all skipped.
     */
    private boolean overflow;
    private BaseDialog dialog;

    ClipSeekBar2(BaseDialog dialog, UiHost host, int maxWidth, long musicDuration, ClipSegment segment, VideoPlayer player, PairCallback<Integer, Integer> onSeek) {
        this.dialog = dialog;
        this.maxWidth = maxWidth;
        this.segment = segment;
        this.player = player;
        this.onSeek = onSeek;
        Context context = host.getContext();
        screenWidth = SystemUtils.getScreenWidth(context);
        // E.g. a 120000 ms track on a 1080 px screen gives about 111.1 ms per px.
        float durationPerSp = musicDuration * 1.f / screenWidth;
        pxPerMs = durationPerSp;

        root = (TouchConstraintLayout) LayoutInflater.from(context).inflate(R.layout.seekbar_music, null);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_dim_bg));
        View background = root.findViewById(R.id.bg_yellow);
        whiteBar = root.findViewById(R.id.bg_white);
        WaveformView waveView = (WaveformView) root.findViewById(R.id.wave_view);
        bar = (FrameLayout) root.findViewById(R.id.fl_container);

        bar.getLayoutParams().width = maxWidth;
        background.getLayoutParams().width = maxWidth;
        whiteBar.getLayoutParams().width = maxWidth;
        waveView.getLayoutParams().width = maxWidth;
        waveView.setTotalWidth(maxWidth);

        minTranslation = screenWidth - maxWidth;
        overflow = maxWidth > screenWidth;
        touchDetector = new MotionTracker(context);
        SeekMotionListener gestureListener = new SeekMotionListener();
        gestureDetector = new TouchDispatcher(context, gestureListener);
        gestureDetector.setTransformCallback(gestureListener);
        gestureDetector.setTouchListener(gestureListener);
        root.addTouchListener(new TouchConstraintLayout.TouchEventListener() {
            @Override
            public boolean consume(MotionEvent event) {
                touchDetector.updateState(event);
                // Both detectors see every event; returning false lets the layout go on with its
                // own handling.
                gestureDetector.dispatchTouch(event, false);

                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // A release with no fling commits the position the drag reached; after a
                    // fling, the commit happens when the animation ends instead.
                    if (!dragging && overflow && dialog.isShowing()) {
                        commitSeek();
                    }
                }
                return false;
            }
        });
        player.setMetadataCallback(16, new ProgressTicker.ProgressListener() {
            @Override
            public void onTick(long position, long total) {
                // Elapsed time since the window start, converted to px, plus how far the strip is
                // scrolled, capped at the strip width.
                whiteBar.setTranslationX(Math.min(maxWidth, Math.abs(bar.getTranslationX()) + (position - startMs) / pxPerMs));
            }
        });
        startMs = 0;
        // Initial window is the first screen width, or the whole strip when it is narrower;
        // onLayoutDone's commitSeek then recomputes it from the strip position.
        endMs = (int) (Math.min(screenWidth, maxWidth) * pxPerMs);
        host.post(this::onLayoutDone);
    }

    // Plays the part of the music that is currently visible in the bar
    private void commitSeek() {
        // translationX is never positive, so its absolute value is the px scrolled. E.g. -540 px
        // on a 1080 px screen at 111.1 ms/px gives a window of 540..1620 px, about 60000..180000
        // ms.
        float left = Math.abs(bar.getTranslationX());
        float right = Math.min(maxWidth, left + screenWidth);
        startMs = (int) (pxPerMs * left);
        endMs = (int) (pxPerMs * right);
        onSeek.accept(startMs, endMs);
        // A prepared player is paused, moved to the start and restarted. Otherwise the source is
        // set and prepared from the start. Both paths set the same tracking window.
        if (player.isReady()) {
            player.pause();
            player.seekTo(startMs);
            player.startProgressTracking(startMs, endMs, -1);
            player.start();
        } else {
            player.setSource(segment.title);
            player.startProgressTracking(startMs, endMs, -1);
            player.prepareFromStart();
        }
    }


    private void animateTo(float velocityX) {
        // The target moves by 0.2 times the fling velocity, clamped to [minTranslation, 0]; e.g.
        // from -500 with velocity -3000 the target is -1100.
        float transistion = Math.max(minTranslation, Math.min(0f, bar.getTranslationX() + 0.2f * velocityX));
        gotoAnimator = ObjectAnimator.ofFloat(bar, "translationX", bar.getTranslationX(), transistion);
        gotoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // ObjectAnimator.cancel also ends the animation, so a drag that interrupts a fling
                // commits a seek too; nothing is committed once the dialog is gone.
                if (dialog.isShowing()) {
                    commitSeek();
                }
            }
        });
        gotoAnimator.setInterpolator(new DecelerateInterpolator(3.f));
        gotoAnimator.setDuration(800);
        gotoAnimator.start();
    }

    private void onLayoutDone() {
        commitSeek();
    }

    private class SeekMotionListener extends GestureAdapter {

        @Override
        public void translate(float dx, float dy) {
            if (!overflow) {
                return;
            }
            // Only horizontal movement states reported by the tracker move the strip.
            if (touchDetector.getState() != MotionState.MOVE_L && touchDetector.getState() != MotionState.MOVE_R) {
                return;
            }
            if (gotoAnimator != null && gotoAnimator.isRunning()) {
                gotoAnimator.cancel();
            }
            float destT = bar.getTranslationX() + dx;
            // A step that would leave [minTranslation, 0] is dropped whole rather than clamped, so
            // fast drags can stop short of the edge.
            if (destT <= 0 && destT >= minTranslation) {
                bar.setTranslationX(destT);
            }
        }

        @Override
        public boolean onTouchStart(MotionEvent e) {
            // Each new touch clears the fling flag so that a plain drag followed by release
            // commits its position.
            dragging = false;
            return super.onTouchStart(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (overflow) {
                dragging = true;
                animateTo(velocityX);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

}
