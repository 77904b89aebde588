/*
 * After the normal RelativeLayout pass, writes the children's vertical span into this view's
 * layout params height, measured from the highest top minus its top margin to the lowest bottom
 * plus its bottom margin. For example, children spanning 5 to 210 give a height of 205. Setting
 * the field does not itself request a new layout.
 */
package com.quaneto.ui.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class WindowLayout extends RelativeLayout {
	public WindowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		MarginLayoutParams margin;
		View child;

		int vt = Integer.MAX_VALUE;
		int vb = 0;
		for (int i = 0; i < count; ++i) {
			child = getChildAt(i);
			margin = (MarginLayoutParams) child.getLayoutParams();
			vt = Math.min(child.getTop() - margin.topMargin, vt);
			vb = Math.max(child.getTop() + child.getMeasuredHeight() + margin.bottomMargin, vb);
		}

		ViewGroup.LayoutParams group = getLayoutParams();
		group.height = vb - vt;
	}

	@Override
	protected void onMeasure(int w, int h) {
		super.onMeasure(w, h);
	}
}
