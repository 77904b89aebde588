/*
 * Callback that receives two typed values together in one accept call.
 */
package com.quaneto.tools.data;

public interface PairCallback<Arg1, Arg2> {

    void accept(Arg1 arg1, Arg2 arg2);
}
