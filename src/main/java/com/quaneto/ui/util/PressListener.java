/*
 * Callbacks for a view entering and leaving the pressed state.
 */
package com.quaneto.ui.util;

import android.view.View;

public interface PressListener<T extends View> {
	void onPress(T view);

	void onRelease(T view);
}
