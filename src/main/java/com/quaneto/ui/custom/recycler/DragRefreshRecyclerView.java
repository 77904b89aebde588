/*
 * A pull-to-refresh list around a RecyclerViewWrapper with an auto-load footer for paging. The
 * load state moves from Reset to Loading in startLoad, then to Fully through setLoadFully or
 * Failed through resetIfPreRefresh; a new refresh trigger sets it back to Reset. startLoad is
 * guarded by canAutoLoad and calls the load callback with the wrapper. It is started by pulling
 * past a threshold at the end, by the wrapper's idle or load-more callback (sensitiveLoad picks
 * which), by a footer click, or from setResultSize when all content fits. The caller reports each
 * page's size to setResultSize, which marks loading finished when a page is short.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.ViewUtils;
import com.quaneto.ui.custom.draglib.AutoLoadLayout;
import com.quaneto.ui.custom.draglib.Callback;
import com.quaneto.ui.custom.draglib.DragToRefreshBase;
import com.quaneto.ui.custom.draglib.IAutoLoad;
import com.quaneto.ui.custom.draglib.LoadView;
import com.quaneto.ui.custom.draglib.Mode;
import com.quaneto.ui.custom.draglib.Orientation;
import com.quaneto.ui.custom.draglib.ProgressListener;
import com.quaneto.ui.custom.draglib.State;

public class DragRefreshRecyclerView extends DragToRefreshBase
	implements View.OnClickListener, IAutoLoad<RecyclerViewWrapper>,
	ProgressListener<RecyclerViewWrapper>, RecyclerViewWrapper.IdleListener,
	RecyclerViewWrapper.LoadMoreListener,
	RecyclerViewWrapper.VisibilityListener  {

	private IAutoLoad.LoadState loadState;
	private Callback<RecyclerViewWrapper> loadListener;
	/**
	 * True lets onIdle start loading; false lets onLoadMore do it instead.
	 */
	private boolean sensitiveLoad;
	/**
	 * Page length compared against in setResultSize; default 20.
	 */
	private int pageSize;
	private boolean autoLoadEnabled;
	private LoadView loadLayout;

	public DragRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		loadState = IAutoLoad.LoadState.Reset;
		sensitiveLoad = true;
		pageSize = 20;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragRefreshRecyclerView);
		// Without the auto_load attribute this keeps the field default, false.
		autoLoadEnabled = a.getBoolean(R.styleable.DragRefreshRecyclerView_auto_load, autoLoadEnabled);
		sensitiveLoad = a.getBoolean(R.styleable.DragRefreshRecyclerView_sensitive_load, sensitiveLoad);
		a.recycle();

		loadLayout = new AutoLoadLayout(getContext());
		loadLayout.getView().setTag(Integer.valueOf(1));
		setLoadingIndicator(getResources().getDrawable(R.drawable.ui_circle_loading),
			getResources().getString(R.string.ui_load_full),
			getResources().getString(R.string.ui_load_failed));

		// Registers this view for its own drag progress, delivered to onProgress.
		addDragListener(this);
	}

	private void updateLoadView() {
		// The wrapper may not exist yet; setAdapter calls this again once it does.
		if (null == originView) {
			return;
		}
		if (autoLoadEnabled) {
			((RecyclerViewWrapper) originView).addFooter(loadLayout.getView());
		} else {
			((RecyclerViewWrapper) originView).removeFooter(loadLayout.getView());
		}
	}

	private boolean canAutoLoad() {
		// Refused during a refresh, while a load is already running, with no callback set, or
		// while the wrapper shows its empty, state or loading view.
		return autoLoadEnabled && null != loadListener
			&& State.Refreshing != state
				&& State.PreRefresh != state
			&& LoadState.Loading != loadState
			&& !((RecyclerViewWrapper) originView).isEmptyViewShown()
			&& !((RecyclerViewWrapper) originView).isStateViewShown()
			&& !((RecyclerViewWrapper) originView).isLoadingViewShown();
	}

	private void resetLoadView() {
		loadState = LoadState.Reset;
		// A click on the footer in this state retries through onClick and startLoad.
		loadLayout.getView().setOnClickListener(this);
		loadLayout.showReset();
	}

	private void startLoad() {
		if (canAutoLoad()) {
			setLoadVisible2(false);
			// The state is set before the callback so any trigger that arrives during the load is
			// refused by canAutoLoad.
			loadState = LoadState.Loading;
			loadLayout.showLoading();
			loadListener.call((RecyclerViewWrapper) originView);
		}
	}

	@Override
	protected View createOriginView(Context context, AttributeSet attrs) {
		return createWrapper(context, attrs);
	}

	public void setLoadingIndicator(Drawable loadingDrawable,
	String fullDescription, String failedDescription) {
		loadLayout.setPlaceholder(loadingDrawable, fullDescription, failedDescription);
	}

	public final void applyEmptyView(View view, boolean visiblePullUpToLoad) {
		((RecyclerViewWrapper) originView).setSpecialViewFlags(false, visiblePullUpToLoad);
		((RecyclerViewWrapper) originView).setEmptyView(view);
	}

	public void onProgress(RecyclerViewWrapper v, float pulledValue, Mode mode, State state) {
		// Loads only when pulled from the end past 20 units of percentToPx.
		if (ViewUtils.percentToPx(getContext(), 20) < pulledValue
			&& Mode.End == mode) {
			startLoad();
		}
	}

	@Override
	public void onVisibilityChanged2(boolean lastItemVisible) {
		// The footer has no layout params until it is attached; nothing to resize then.
		if (loadLayout.getView().getLayoutParams() == null) {
			return;
		}
		// The footer collapses to 0 height while the last item is visible and takes 50 units of
		// percentToPx otherwise.
		if (lastItemVisible) {
			loadLayout.getView().getLayoutParams().height = 0;
		} else {
			loadLayout.getView().getLayoutParams().height = ViewUtils.percentToPx(getContext(), 50);
		}
	}

	protected RecyclerViewWrapper createWrapper(Context context,
                                                AttributeSet attrs) {
		RecyclerViewWrapper wrapper = new RecyclerViewWrapper(context, attrs);
		wrapper.addLoadMoreListener((RecyclerViewWrapper.LoadMoreListener) this);
		wrapper.addIdleListener((RecyclerViewWrapper.IdleListener) this);
		wrapper.addVisibilityListener((RecyclerViewWrapper.VisibilityListener) this);
		wrapper.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView view, int newState) {
				super.onScrollStateChanged(view, newState);
				// Dragging the list during a refresh or pre-refresh releases the drag in its
				// current direction first.
				if ((State.Refreshing == state || State.PreRefresh==state) && RecyclerView.SCROLL_STATE_DRAGGING == newState) {
					onReleased(mode2);
				}
				// Idle schedules the finish, while a new drag finishes the refresh at once.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					scheduleFinish();
				} else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
					finishRefresh();
				}
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
			}
		});
		return wrapper;
	}

	public void setLoadVisible2(boolean show) {
		// Only showing changes the footer to its empty look; the wrapper's empty view follows the
		// flag either way.
		if (show) {
			loadLayout.showEmpty();
		}
		((RecyclerViewWrapper) originView).setEmptyVisible(show);
	}

	@Override
	protected void onTriggered(Mode outMode) {
		super.onTriggered(outMode);
		// A new refresh resets the footer, so paging can start again after a Fully or Failed
		// state.
		resetLoadView();
	}

	@Override
	public void stopRefreshing() {
		super.stopRefreshing();
		onReleased(Mode.Start);
		// After a refresh the empty view is shown only if the list has no data and the last load
		// did not fail.
		setLoadVisible2(LoadState.Failed != loadState
				&& ((RecyclerViewWrapper) originView).isDataEmpty());
	}

	@Override
	public Orientation getDefaultOrientation() {
		// A layout orientation of 1 means vertical; anything else is horizontal.
		return 1 == ((RecyclerViewWrapper) originView).getLayoutOrientation() ?
			Orientation.VERTICAL : Orientation.HORIZONTAL;
	}

	public int getPageSize() {
		return pageSize;
	}

	@Override
	protected boolean canPullStart() {
		// With auto-load on, pulling toward the end never starts a drag: in End mode it is
		// blocked, and in Both mode only start-direction drags pass.
		return super.canPullStart()
			&& (
			// 只向头部滑动
			(Mode.Start == getMode() && Mode.Start == mode2)
				|| // 向结尾滑动不自动加载
				(Mode.End == getMode() && Mode.End == mode2 && !autoLoadEnabled)
				|| // 不自动加载或者拉住头了才触发滑动
				(Mode.Both == getMode() && (!autoLoadEnabled || Mode.Start == mode2))
		);
	}

	public void setupViews() {
		startLoad();
	}

	public void resetDefault() {
		// Fully and Failed footers keep their message; any other state returns to Reset showing
		// the loading look.
		switch (loadState) {
		case Fully:
		case Failed:
			break;
		default:
			// 恢复初始提示
			resetLoadView();
			loadLayout.showLoading();
		}
	}

	public void resetIfPreRefresh() {
		// Marks the load as failed and shows the failed footer; canAutoLoad blocks only Loading,
		// so a later trigger can retry.
		loadState = LoadState.Failed;
		loadLayout.showFailed();
		setLoadVisible2(false);
	}

	public void setLoadFully() {
		loadState = LoadState.Fully;
		loadLayout.showFully();
	}

	@Override
	public void onLoadMore() {
		// Used when sensitiveLoad is false; onIdle covers the true case, so only one of the two
		// starts loading.
		if (!((RecyclerViewWrapper) originView).isDataEmpty()
			&& !((RecyclerViewWrapper) originView).isEmptyViewShown()
			&& autoLoadEnabled
			&& !sensitiveLoad) {
			startLoad();
		}
	}

	@Override
	public void onIdle() {
		if (!((RecyclerViewWrapper) originView).isDataEmpty()
			&& !((RecyclerViewWrapper) originView).isEmptyViewShown()
			&& autoLoadEnabled
			&& sensitiveLoad) {
			startLoad();
		}
	}

	@Override
	public void onClick(View v) {
		startLoad();
	}

	/**
	 * default load field settings
	 * {@link DragRefreshRecyclerView#setAutoLoadEnable(boolean)}
	 *
	 * @param adapter adapter
	 */
	public final void setAdapter(RecyclerView.Adapter adapter) {
		// Applies the footer now that the wrapper exists, before the adapter is set.
		setAutoLoadEnable(autoLoadEnabled);
		((RecyclerViewWrapper) originView).setAdapter(adapter);
	}

	public final void setAutoLoadEnable(boolean autoLoad) {
		autoLoadEnabled = autoLoad;
		updateLoadView();
	}

	public final void setEmptyView(View emptyView) {
		applyEmptyView(emptyView, false);
	}

	/**
	 * 设置自动加载部分的高度，
	 * 不是设置底部提示内容的高度，
	 * 如果使用中发现底部提示显示不全，
	 * 请适当调大该高度值。
	 * @param loadHeight 底部加载布局高度
	 */
	public void setLoadHeight(int loadHeight) {
		((AutoLoadLayout)loadLayout).setLayoutParams(
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, loadHeight));
	}

	public final void setLoadingView(View loadingView) {
		((RecyclerViewWrapper) originView).setLoadingView(loadingView);
	}

	public void setOnLoadListener(Callback<RecyclerViewWrapper> loadListener) {
		this.loadListener = loadListener;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * should be invoked to set result size of each page transactions
	 *
	 * @param size size of each page result
	 */
	public void setResultSize(int size) {
		// A page of 0 or fewer than pageSize items ends paging: with pageSize 20, a result of 12
		// marks Fully.
		if (0 == size
				|| size < pageSize) {
			setLoadFully();
		} else {
			((RecyclerViewWrapper) originView).post(new Runnable() {
				@Override
				public void run() {
					if (LoadState.Fully != loadState
						&& ((RecyclerViewWrapper) originView).isAllContentVisible()) {
						setupViews();
					}
				}
			});
		}
	}

	/**
	 * True starts loading from onIdle, false from onLoadMore.
	 */
	public final void setSensitiveLoad(boolean autoStart) {
		this.sensitiveLoad = autoStart;
	}

	public final void setStateView(View stateView) {
		((RecyclerViewWrapper) originView).setStateView(stateView);
	}
}
