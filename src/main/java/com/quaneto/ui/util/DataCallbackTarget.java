/*
 * Adapts a Glide bitmap target to a DataCallback: a loaded bitmap goes to onComplete, and a
 * cleared load reports onComplete with null.
 */
package com.quaneto.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quaneto.tools.data.DataCallback;

final class DataCallbackTarget extends SimpleTarget<Bitmap> {
	DataCallback callback;

	@Override
	public void onLoadCleared(Drawable placeholder) {
		super.onLoadCleared(placeholder);
		callback.onComplete(null);
	}

	@Override
	public void onResourceReady(Bitmap resource, Transition<? super Bitmap> oldEndTime) {
		callback.onComplete(resource);
	}
}
