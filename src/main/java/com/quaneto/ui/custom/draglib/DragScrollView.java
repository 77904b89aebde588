/*
 * Drag container whose content is a ScrollView subclass that forwards scroll changes to an
 * optional listener. Extra children declared inside the container are moved into that ScrollView
 * by onChildAdded.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.jalrodex.kdz.R;

public final class DragScrollView extends DragBase {

	public DragScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs from the DragBase constructor through createContentView. It enables both drag
	 * directions and reads the orientation from DragView index 0, where 0 means horizontal and any
	 * other value vertical.
	 */
	public ScrollView createScrollView(Context context, AttributeSet attrs) {
		this.setMode(Mode.Both);
		ScrollView scrollView = new ListenableScrollView(context, attrs);
		TypedArray two = context.obtainStyledAttributes(attrs, R.styleable.DragView);
		setOrientation(two.getInt(0, this.orientation.value) == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL);
		two.recycle();
		return scrollView;
	}
	
	@Override
	protected void onChildAdded(ViewGroup parent, View child) {
		super.onChildAdded(parent, child);
		// DragBase has already detached this child. ScrollView accepts a single direct child, so a
		// second declared child makes addView throw.
		if(child != this.originView) {
			((ScrollView) this.originView).addView(child);
		}
	}

	@Override
	public View createContentView(Context context, AttributeSet attrs) {
		return createScrollView(context, attrs);
	}

	private final class ListenableScrollView extends ScrollView {
		private ScrollChangeListener scrollListener;

		public ListenableScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setScrollListener(ScrollChangeListener scrollListener) {
			this.scrollListener = scrollListener;
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			// The listener is called after ScrollView has handled the change itself, with the new
			// and old left and top offsets.
			if (null != scrollListener) {
				scrollListener.onScrollChanged2(l, t, oldl, oldt);
			}
		}
	}

	public static interface ScrollChangeListener {
		public void onScrollChanged2(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
		((ListenableScrollView) originView).setScrollListener(scrollChangeListener);
	}
	
}
