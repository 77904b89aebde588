/*
 * Keeps the given float array by reference, beside a zeroed buffer of the same length.
 */
package com.quaneto.tools.data;

public class FloatArrays {

    private final float[] source;
    private final float[] buffer;

    public FloatArrays(float... source) {
        this.source = source;
        this.buffer = new float[source.length];
    }

}
