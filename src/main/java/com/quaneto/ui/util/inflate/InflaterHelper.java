/*
 * Inflates layouts through an inflater cached per context, which tries android.widget.,
 * android.webkit. and android.app. for unqualified view tags before the default package. It also
 * logs how long each inflation takes. getInflater returns the cached inflater for a context or
 * builds a new one, and inflateView uses it with a listener that ignores the result. wrapInflater
 * builds the same kind of inflater around an existing one without caching it.
 */
package com.quaneto.ui.util.inflate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaneto.tools.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class InflaterHelper {

	/**
	 * Both the context key and the inflater value are held weakly, so an entry can vanish, or its
	 * reference can clear, at any time.
	 */
	private static final Map<Context, WeakReference<ViewInflater>> inflaterCache = new WeakHashMap<>();
	private static final Logger logger = Logger.forClass(InflaterHelper.class);

	public static LayoutInflater wrapInflater(Context context, final LayoutInflater inflater) {
		return new CallbackInflater(inflater, context);
	}

	public static View inflateView(String event, Context context, int id, ViewGroup container, boolean attached) {
		ViewInflater inflater = getInflater(context);
		return inflater.createView2(event, id, container, attached, InflaterHelper::ignoreInflated);
	}

	public static ViewInflater getInflater(Context context) {
		WeakReference<ViewInflater> cached = inflaterCache.get(context);
		ViewInflater result = cached != null ? cached.get() : null;
		// A missing entry or a cleared reference yields null, which fails the instanceof check and
		// causes a rebuild.
		if (!(result instanceof CallbackInflater)) {
			result = new CallbackInflater(LayoutInflater.from(context), context);
		}
		// The entry is rewritten on every call, even when the cached inflater was reused.
		inflaterCache.put(context, new WeakReference<>(result));
		return result;
	}

	private static void ignoreInflated(View root, int layoutId, ViewGroup container) {
		/*Ignored*/
	}

	private static class PrefixInflater extends LayoutInflater {
		private static final String[] widgetPackagePrefixes = new String[]{
				"android.widget.",
				"android.webkit.",
				"android.app."
		};


		PrefixInflater(Context context) {
			super(context);
		}

		PrefixInflater(LayoutInflater inflater, Context context) {
			super(inflater, context);
		}

		@Override
		public LayoutInflater cloneInContext(Context context) {
			// Clones are plain PrefixInflaters and do not implement ViewInflater.
			return new PrefixInflater(context);
		}

		@Override
		protected View onCreateView(final String name, AttributeSet attrs) throws ClassNotFoundException {
			// Prefixes are tried in order, and a missing class just moves on to the next; for
			// example, TextView becomes android.widget.TextView on the first try. If none match,
			// the base class resolves the name, which for LayoutInflater means the android.view.
			// package.
			for (String prefix : widgetPackagePrefixes) {
				try {
					View view = createView(name, prefix, attrs);
					if (view != null) {
						return view;
					}
				} catch (ClassNotFoundException ignored) {

				}
			}
			return super.onCreateView(name, attrs);
		}
	}


	private static class CallbackInflater extends PrefixInflater implements ViewInflater {
		CallbackInflater(LayoutInflater inflater, Context context) {
			super(inflater, context);
		}

		@Override
		public View createView2(String event, int id, ViewGroup container, boolean attached, InflateListener listener) {
			// The timed span covers both the inflation and the listener call, and it is logged
			// under event, or under "inflate" when event is empty.
			logger.start();
			View view = inflate(id, container, attached);
			if (listener != null) {
				listener.onInflateFinished(view, id, container);
			}
			if (TextUtils.isEmpty(event)) {
				event = "inflate";
			}
			logger.logElapsed(event);
			return view;
		}

		@Override
		public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
			return super.inflate(resource, root, attachToRoot);
		}
	}

}
