package com.quaneto.ui.custom.player.buffering;

import com.quaneto.ui.custom.player.BufferState;

/**
 * Events of a {@link VideoPlayer}. Every callback is empty, so a subclass overrides only the
 * events it needs.
 */
public abstract class PlayerListener {

    /**
     * prepare was called, playing from the given position (ms)
     */
    public void onPrepare(long startPosition) {
    }

    public void onPrepared() {
    }

    public void onTimelineChanged() {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onFirstFrameRendered() {
    }

    /**
     * seek was requested to the given position (ms)
     */
    public void onSeek(long position) {
    }

    /**
     * the player finished a seek and is now at position (ms)
     */
    public void onSeekComplete(long position) {
    }

    /**
     * @param bufferedFraction buffered part of the whole content, 0 to 1
     */
    public void onBufferStateChanged(BufferState state, float bufferedFraction) {
    }

    public void onBufferingChanged(boolean buffering) {
    }

    public void onStart() {
    }

    /**
     * playback started on its own: after prepare with autostart, or a looped restart
     */
    public void onPlaybackStarted() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onCompletion() {
    }

    public void onReset() {
    }

    /**
     * the engine went idle after reset
     */
    public void onResetComplete() {
    }

    /**
     * @param code the engine's error type
     */
    public void onError(int code, Exception e) {
    }
}
