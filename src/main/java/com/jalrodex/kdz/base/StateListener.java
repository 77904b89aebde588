/*
 * Callback that is told whether the user, the VIP status, or both have changed.
 */
package com.jalrodex.kdz.base;

public interface StateListener {

    void onStateChanged(boolean userChanged, boolean vipChanged);
}
