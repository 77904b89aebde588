/*
 * Video scale modes, each with a fixed int value from 0 to 4, returned by getValue.
 */
package com.quaneto.ui.custom.player;

/**
 * @Description: scale mode
 */
public enum ScaleMode {

    adjustSize(0),

    fitXY(1),

    adjustVideo(2),

    fitCenter(3),

    centerCrop(4);

    private int value;

    ScaleMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
