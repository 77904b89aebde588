/*
 * Builds Glide image loads into ImageViews and chooses which Glide request manager owns each load,
 * from the weakly held host, fragment, activity, view or context. Each load method picks the
 * request manager, sets the source, placeholder, error and crop options, then loads into a fresh
 * ImageTarget and returns it. ImageTarget wraps a Glide drawable view target and passes success,
 * failure and clearing to an optional LoadCallback. It can also stop animated GIFs once their
 * first frame is delivered. Instances come only from the static factories, because the constructor
 * is private.
 */
package com.quaneto.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.jalrodex.kdz.App;
import com.quaneto.ui.base.UiHost;

import java.lang.ref.WeakReference;

public final class GlideLoader {
	private static final Transformation<Bitmap> roundedTransform = new jp.wasabeef.glide.transformations.RoundedCornersTransformation(5, 3);
	private static final RequestOptions cacheAllOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);
	private static final RequestOptions cacheResourceOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE);
	private static final RequestOptions cacheDataOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA);
	private static final RequestOptions centerCropOptions = RequestOptions.centerCropTransform();
	private static final RequestOptions fitCenterOptions = RequestOptions.fitCenterTransform();
	private static final RequestOptions defaultOptions = RequestOptions.noTransformation();
	private static final RequestOptions circleCropOptions = RequestOptions.circleCropTransform();
	private static final com.bumptech.glide.TransitionOptions<com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions, Drawable> crossFadeTransition = com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade();

	private static RequestOptions placeholderOptions(int placeholderId) {
		return RequestOptions.placeholderOf(placeholderId);
	}

	private static RequestOptions errorOptions(int errorosId) {
		return RequestOptions.errorOf(errorosId);
	}

	public static Uri assetUri(String path) {
		return Uri.parse("file:///android_asset/" + path);
	}

	/**
	 * These are held weakly, so a loader that is kept around does not stop a context, activity or
	 * fragment from being collected; each get() may return null.
	 */
	private WeakReference<Context> contextRef;
	private WeakReference<Activity> activityRef;
	private WeakReference<Fragment> fragmentRef;
	private WeakReference<UiHost> hostRef;
	private WeakReference<android.support.v4.app.Fragment> supportFragmentRef;


	/**
	 * A null context leaves contextRef null, so only loads that have an ImageView or another live
	 * owner can resolve a request manager.
	 */
	private GlideLoader(Context context) {
		if (context != null) {
			contextRef = new WeakReference<>(context);
		}
	}

	/**
	 * Ties the load to the narrowest known lifecycle: fragment first, then support fragment, then
	 * activity, then the ImageView, and the context last.
	 */
	private RequestManager requestManagerFor(ImageView imageView) {
		Activity activity = activityRef != null ? activityRef.get() : null;
		android.support.v4.app.Fragment supportFragment = supportFragmentRef != null ? supportFragmentRef.get() : null;
		Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
		UiHost host = hostRef == null ? null : hostRef.get();
		// A live host replaces the activity or support fragment ref of the same kind; a host of
		// any other kind contributes only the context passed to the constructor.
		if (host instanceof Activity) {
			activity = ((Activity) host);
		} else if (host instanceof android.support.v4.app.Fragment) {
			supportFragment = ((android.support.v4.app.Fragment) host);
		}
		RequestManager requestManager = null;
		if (fragment != null) {
			requestManager = Glide.with(fragment);
		} else if (supportFragment != null) {
			requestManager = Glide.with(supportFragment);
		} else if (activity != null) {
			requestManager = Glide.with(activity);
		} else if (imageView != null) {
			requestManager = Glide.with(imageView);
		} else {
			// This branch is reached only when imageView is null and no owner is alive, so the
			// loader must have been given a context.
			requestManager = Glide.with(contextRef.get());
		}
		return requestManager;
	}

	/**
	 * No context is kept, so callers must pass a non-null ImageView to every load.
	 */
	public static GlideLoader create() {
		return new GlideLoader(null);
	}

	public static GlideLoader fromContext(Context context) {
		return new GlideLoader(context);
	}

	/**
	 * The host must be non-null; its context is the last fallback, and the host itself takes
	 * precedence as the activity or support fragment.
	 */
	public static GlideLoader fromHost(UiHost host) {
		GlideLoader loader = new GlideLoader(host.getContext());
		loader.hostRef = new WeakReference<>(host);
		return loader;
	}

	/**
	 * The same resource serves as the placeholder while loading and as the image shown on failure.
	 */
	public ImageTarget loadUri(ImageView imageView, Uri uri, int placeholder) {
		RequestBuilder<Drawable> drawableRequestBuilder = requestManagerFor(imageView)
				.load(uri)
				.apply(errorOptions(placeholder))
				.apply(placeholderOptions(placeholder));
		ImageTarget target = new ImageTarget(imageView);
		// Loading into the wrapped target rather than into the ImageView directly lets ImageTarget
		// see every outcome for its callback.
		drawableRequestBuilder.into(target.target);
		return target;
	}

	public ImageTarget loadPath(ImageView imageView, String path) {
		// Passes 0 as both the error and the placeholder resource.
		return loadPathWithPlaceholder(imageView, path, 0);
	}

	public ImageTarget loadPathWithPlaceholder(ImageView imageView, String uri, int placeholder) {
		return loadPathWithPlaceholders(imageView, uri, placeholder, placeholder);
	}

	public ImageTarget loadPathWithPlaceholders(ImageView imageView, String uri, int error, int placeholder) {
		RequestBuilder<Drawable> drawableRequestBuilder = requestManagerFor(imageView)
				.load(uri)
				.apply(errorOptions(error))
				.apply(placeholderOptions(placeholder));
		ImageTarget target = new ImageTarget(imageView);
		drawableRequestBuilder.into(target.target);
		return target;
	}

	/**
	 * Crops the image to fill the view and shows errorId on failure; no placeholder is set.
	 */
	public ImageTarget loadPathCenterCrop(ImageView imageView, String uri, int errorId) {
		RequestBuilder<Drawable> drawableRequestBuilder = requestManagerFor(imageView)
				.load(uri)
				.apply(centerCropOptions)
				.apply(errorOptions(errorId));
		ImageTarget target = new ImageTarget(imageView);
		drawableRequestBuilder.into(target.target);
		return target;
	}

	public ImageTarget loadAsset(ImageView imageView, String imageFile, int placeHolder) {
		return loadUri(imageView, assetUri(imageFile), placeHolder);
	}

	/**
	 * Owns the Glide target for one load and passes its results to callback when one is set.
	 */
	public static class ImageTarget {
		private boolean isReady;
		private boolean retainOnLoad;
		private LoadCallback callback;

		private ImageTarget(ImageView imageView) {
			this(imageView, true);
		}

		/**
		 * keep decides whether an animated GIF goes on running after its first frame has been
		 * delivered.
		 */
		private ImageTarget(ImageView imageView, boolean keep) {
			target = new DrawableTarget(imageView);
			this.retainOnLoad = keep;
		}

		{
			// Instance initializers run before the constructor body, so this default is always
			// replaced by the keep argument; the one-argument constructor passes true.
			retainOnLoad = true;
		}

		private final com.bumptech.glide.request.target.DrawableImageViewTarget target;

		/**
		 * Each override calls super first, so the ImageView is updated before the callback runs.
		 */
		private class DrawableTarget extends com.bumptech.glide.request.target.DrawableImageViewTarget {

			DrawableTarget(ImageView view) {
				super(view);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				if (callback != null)
					callback.onFailed();
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {
				// A cleared load reports a null bitmap with isFirstLoad set to false.
				super.onLoadCleared(placeholder);
				if (callback != null)
					callback.onResourceReady(null, false);
			}

			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
				super.onResourceReady(resource, transition);
				// Bitmaps are passed on directly and GIFs as their first frame; any other drawable
				// type updates the view but reaches no callback.
				if (resource instanceof BitmapDrawable) {
					if (callback != null)
						callback.onResourceReady(((BitmapDrawable) resource).getBitmap(), true);
				} else if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
					if (callback != null)
						callback.onResourceReady(((com.bumptech.glide.load.resource.gif.GifDrawable) resource).getFirstFrame(), true);
					// With retainOnLoad false, the target stops right after the first frame is
					// delivered, which halts the GIF's animation.
					if (!retainOnLoad) {
						onStop();
					}
				}
			}

			@Override
			public void onStart() {
				// On lifecycle start, the target resumes only when it is retaining or ready;
				// otherwise it stays stopped, so the animation does not restart.
				if (retainOnLoad || isReady) {
					super.onStart();
				} else {
					onStop();
				}
			}

			@Override
			public void onStop() {
				super.onStop();

			}
		}

	}

	/**
	 * Subclasses must handle results; onFailed is optional and does nothing by default.
	 */
	public static abstract class LoadCallback {
		public abstract void onResourceReady(Bitmap resource, boolean isFirstLoad);

		public void onFailed() {
		}
	}


}
