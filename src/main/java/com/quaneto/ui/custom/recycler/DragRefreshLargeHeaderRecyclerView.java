/*
 * Adds a tall header image above the pull-to-refresh list, put in as a header of the wrapper. The
 * header height comes from the header_height attribute (500 px by default), and the image from
 * header_background, with plain white as the fallback. On each changed layout the view is shifted
 * up by the header height through a negative top margin and made taller to match. Pull progress
 * scales the header background for a stretch effect. The constructor sets the drag mode to End.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.draglib.Mode;
import com.quaneto.ui.custom.draglib.ProgressListener;
import com.quaneto.ui.custom.draglib.State;
import com.quaneto.ui.custom.draglib.StateListener;

public class DragRefreshLargeHeaderRecyclerView extends DragRefreshRecyclerView
	implements StateListener<RecyclerViewWrapper> {

	/**
	 * Header height in pixels; 0 turns off the margin and height changes in onLayout.
	 */
	private int headerHeight;
	private Drawable headerDrawable;
	private View headerView;
	private FrameLayout headerContainer;
	private ImageView headerBackground;
	private boolean headerDockedTop;

	public DragRefreshLargeHeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default used when the header_height attribute is absent.
		headerHeight = 500;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragRefreshLargeHeaderRecyclerView);
		headerHeight = a.getDimensionPixelSize(R.styleable.DragRefreshLargeHeaderRecyclerView_header_height, headerHeight);

		int headerDrawableId = a.getResourceId(R.styleable.DragRefreshLargeHeaderRecyclerView_header_background, 0);
		if (0 != headerDrawableId) {
			// The resource is tried as a bitmap first; if decoding returns null, it is loaded as a
			// drawable (color, shape or vector) instead.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), headerDrawableId);
			if (null == bmp) {
				headerDrawable = getResources().getDrawable(headerDrawableId);
			} else {
				headerDrawable = new BitmapDrawable(getResources(), bmp);
			}
		} else {
			// Without a header_background resource the header is plain white.
			headerDrawable = new ColorDrawable(Color.WHITE);
		}
		// The TypedArray is recycled only after all attributes are read.
		a.recycle();
		initHeader();
	}

	private void initHeader() {
		// Only drags from the end are enabled for this view, replacing any mode set before.
		setMode(Mode.End);
		setStateChangedListener(this);
		// Inflated without a parent; it is attached by addHeader below.
		headerContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_drag_to_refresh_large_header, null);
		headerBackground = (ImageView) headerContainer.findViewById(R.id.large_header_bg);
		headerBackground.setImageDrawable(headerDrawable);
		addDragListener(new ProgressListener<RecyclerViewWrapper>() {
			@Override
			public void onProgress(RecyclerViewWrapper v, float pulledValue, Mode mode, State state) {
				// Scale is 1 plus the absolute pull distance divided by 1000: a pull of 200 or
				// -200 gives 1.2 on both axes.
				headerBackground.setScaleX(Math.abs(pulledValue) / 1000 + 1);
				headerBackground.setScaleY(Math.abs(pulledValue) / 1000 + 1);
				if (headerDockedTop && null != headerView) {
					Mode dockedMode = Mode.Start;
				}
			}
		});
		((RecyclerViewWrapper) getOriginView()).addHeader(headerContainer);
	}

	@Override
	public void onStateChanged(RecyclerViewWrapper wrapper, State state) {
		logger.debug("State: " + state);
		if (State.Refreshing == state) {

		}
	}

	@Override
	protected void resetPanels() {
		super.resetPanels();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs only when the layout changed and a header height is set.
		if (changed && 0 != headerHeight) {
			// Only margin-capable parameters are changed. With contentHeight 1000, headerHeight
			// 500 and an indicator of 100, the top margin becomes -500, this view 1700 tall and
			// the wrapper 1500, the two indicator sizes left for the panels.
			if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = -headerHeight;
				// 设置起始panel高度
				getLayoutParams().height = contentHeight + headerHeight + startIndicator.getViewSize() * 2;
				((RecyclerViewWrapper) getOriginView()).getLayoutParams().height = getLayoutParams().height - startIndicator.getViewSize() * 2;
			}
		}
	}

	public void setHeaderDockedTop(boolean headerDockedTop) {
		this.headerDockedTop = headerDockedTop;
	}
}
