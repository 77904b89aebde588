/*
 * Listener told the new mode when a view's mode changes.
 */
package com.quaneto.ui.custom.draglib;

import android.view.View;

/**
 * 模式修改监听
 */

public interface ModeListener<V extends View> {
    void onModeChanged(V v, Mode mode);
}
