/*
 * Fixed width-to-height ratios as floats, e.g. 16:9 gives about 1.78.
 */
package com.quaneto.ui.custom.container;

public enum AspectRatio {

    // 1:1;

    Ratio_1x1(1f),

    // 4:3

    Ratio_4x3(4f / 3),

    // 16:9;

    Ratio_16x9(16f / 9),

    // 9:16

    Ratio_9x16(9f / 16);

    float ratio;

    AspectRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
