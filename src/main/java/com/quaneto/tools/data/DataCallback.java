/*
 * Single-method callback that hands one typed result to onComplete.
 */
package com.quaneto.tools.data;

/**
 * 数据回调器
 */
public interface DataCallback<Arg> {
    void onComplete(Arg arg);
}
