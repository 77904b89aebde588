/*
 * Hosts a RecyclerViewWrapper as the content of a DragBase, enabling drags from both ends and
 * choosing the drag orientation from the wrapper's own orientation.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaneto.ui.custom.draglib.DragBase;
import com.quaneto.ui.custom.draglib.Mode;
import com.quaneto.ui.custom.draglib.Orientation;

public final class DragRecyclerView extends DragBase {

	public DragRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclerViewWrapper createRecyclerViewWrapper(Context context,
                                 AttributeSet attrs) {
		setMode(Mode.Both);
		RecyclerViewWrapper wrapper = new RecyclerViewWrapper(context, attrs);
		// An orientation value of 1 selects vertical dragging; any other value selects horizontal.
		if (1 == wrapper.getOrientation()) {
			setOrientation(Orientation.VERTICAL);
		} else {
			setOrientation(Orientation.HORIZONTAL);
		}
		return wrapper;
	}

	@Override
	public View createContentView(Context context, AttributeSet attrs) {
		return createRecyclerViewWrapper(context, attrs);
	}
}
