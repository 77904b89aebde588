/*
 * Stages of buffering: idle, start, loading, end, error or cancel.
 */
package com.quaneto.ui.custom.player;

/**
 * @Description: buffering state
 *
 */
public enum BufferState {
    BUFFER_IDLE, BUFFER_START, BUFFER_LOADING, BUFFER_END, BUFFER_ERROR, BUFFER_CANCEL
}
