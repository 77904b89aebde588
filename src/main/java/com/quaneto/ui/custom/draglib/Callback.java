/*
 * Generic one-method callback that receives a single target value of type T.
 */
package com.quaneto.ui.custom.draglib;

public interface Callback<T> {
    void call(T target);
}
