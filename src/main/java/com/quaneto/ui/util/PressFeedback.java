/*
 * Gives views press feedback by sending their touch events to a PressListener: down and move
 * report a press, while up and cancel report a release.
 */
package com.quaneto.ui.util;

import android.view.MotionEvent;
import android.view.View;

public class PressFeedback {

	public static <T extends View> void bindPressListeners(PressListener<T> listener, T... views) {
		for (View v : views) {
			// Each view starts released, so the listener sets its resting look before any touch.
			listener.onRelease((T) v);
			// This replaces any touch listener already set on the view.
			v.setOnTouchListener((v1, event) -> {
				boolean consumed;
				@SuppressWarnings("unchecked") T view = (T) v1;
				consumed = dispatchTouch(listener, view, event);
				return consumed;
			});
		}
	}

	private static boolean dispatchTouch(PressListener listener, View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				listener.onPress(v);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listener.onRelease(v);
				break;
		}
		// Returning false leaves the event unconsumed, so the view's own click and press handling
		// still runs.
		return false;
	}

}
