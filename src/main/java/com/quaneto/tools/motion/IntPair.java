package com.quaneto.tools.motion;

/**
 * A mutable pair of ints, e.g. a width and a height.
 */
public final class IntPair {

    private int x;
    private int y;

    public IntPair(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
