/*
 * Player lifecycle states, from idle and preparing through started and paused to stop or release.
 */
package com.quaneto.ui.custom.player;

/**
 * @Description: play state
 */
public enum PlayState {
    PLAY_IDLE,
    PLAY_RESET,
    PLAY_RELEASE,
    PLAY_ERROR,
    PLAY_INIT,
    PLAY_PREPARING,
    PLAY_PREPARED,
    PLAY_START,
    PLAY_PAUSE,
    PLAY_COMPLETE,
    PLAY_STOP
}
