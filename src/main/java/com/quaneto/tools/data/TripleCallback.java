/*
 * Callback that receives three typed values together through onValued.
 */
package com.quaneto.tools.data;

public interface TripleCallback<Arg1, Arg2, Arg3> {

    void onValued(Arg1 arg1, Arg2 arg2, Arg3 arg3);
}
