/*
 * Listener told the new state when a view's state changes.
 */
package com.quaneto.ui.custom.draglib;

import android.view.View;

/**
 * 状态修改监听
 */

public interface StateListener<V extends View> {
    void onStateChanged(V v, State state);
}
