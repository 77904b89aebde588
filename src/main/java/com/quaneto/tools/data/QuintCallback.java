/*
 * Callback that receives five typed values together in one accept call.
 */
package com.quaneto.tools.data;

public interface QuintCallback<Arg1, Arg2, Arg3, Arg4, Arg5> {

    void accept(Arg1 arg1, Arg2 arg2, Arg3 arg3, Arg4 arg4, Arg5 arg5);
}
