/*
 * Distinct bit values for seek and fling states; isMoving is true only for STARTED and MOVING.
 */
package com.quaneto.ui.custom.seek;

public final class SeekStates {

    public static final int IDLE = 1;
    public static final int STARTED = 1 << 1;
    public static final int MOVING = 1 << 2;
    public static final int STOPPED = 1 << 3;

    public static boolean isMoving(final int state){
        return STARTED == state || MOVING == state;
    }
}
