/*
 * The two drag axes, with values 0 and 1 used in layout attributes.
 */
package com.quaneto.ui.custom.draglib;

public enum Orientation {
    HORIZONTAL(0), VERTICAL(1);

    public final int value;

    Orientation(int value) {
        this.value = value;
    }
}
