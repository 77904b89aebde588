/*
 * Declares the load states Reset, Loading, Failed and Fully for auto-loading views.
 */
package com.quaneto.ui.custom.draglib;

public interface IAutoLoad<T> {
    enum LoadState {
        Reset, Loading, Failed, Fully
    }
}
