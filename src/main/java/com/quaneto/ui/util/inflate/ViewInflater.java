/*
 * Inflates a layout by id and reports the root to a listener.
 */
package com.quaneto.ui.util.inflate;

import android.view.View;
import android.view.ViewGroup;

public interface ViewInflater {
	View createView2(String event, int id, ViewGroup container, boolean attached, InflateListener listener);
}
