package com.quaneto.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.a.e;
import com.bumptech.glide.request.b.d;
import com.quaneto.tools.data.DataCallback;

/**
 * callback must be assigned before either override runs, since neither one checks it for null.
 */
final class DataCallbackTarget extends e<Bitmap> {
	DataCallback callback;

	@Override
	public void c(Drawable placeholder) {
		super.c(placeholder);
		callback.onComplete(null);
	}

	@Override
	public void a(Bitmap resource, d<? super Bitmap> oldEndTime) {
		callback.onComplete(resource);
	}
}
