/*
 * Receives each inflated root view with its layout id and container.
 */
package com.quaneto.ui.util.inflate;

import android.view.View;
import android.view.ViewGroup;

public interface InflateListener {
	void onInflateFinished(View root, int layoutId, ViewGroup container);
}
