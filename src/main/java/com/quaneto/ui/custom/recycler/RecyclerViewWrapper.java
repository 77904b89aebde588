/*
 * Extends RecyclerView with header and footer views, a special container for an empty, loading or
 * state view, and callbacks for reaching the start or end of the list. A WrapperAdapter puts the
 * header views before the wrapped adapter's items and the footer views after them, and shifts
 * every change the wrapped adapter reports by the header count. ScrollTracker turns scroll events
 * into first-item and last-item reports, and DispatchingScrollListener passes these on to edge,
 * load-more and idle listeners. The special container is the last header and has zero size until a
 * special view is shown. A posted layout update then gives it a size, and a posted adapter switch
 * either starts the wrapped BaseItemAdapter's filter or swaps in an empty adapter. headerViews,
 * footerViews and the shown state of the special views are shared by the adapter positions, span
 * sizes, scroll limits and emptiness checks.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrodex.kdz.R;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor reads the settings and runs setupViews, which creates specialContainer; the
 * isXShown methods read its layout params, so they rely on construction having finished.
 */
public class RecyclerViewWrapper extends RecyclerView {

    private static final Logger LOG = Logger.forClass(RecyclerViewWrapper.class);

    /**
     * Called through onVisibilityChanged2 from refreshSpecialVisibility each time the combined
     * shown state of the empty, loading and state views flips.
     */
    public interface VisibilityListener {
        void onVisibilityChanged2(boolean visible);
    }

    /**
     * In this class it is reached through DispatchingScrollListener, which ScrollTracker calls
     * while scrolling forward with the last visible position within one row of the end.
     */
    interface IdleListener {
        void onIdle();
    }

    /**
     * Fired once when the end is reported as reached but not fully visible, then held back until a
     * report says the end is no longer reached.
     */
    interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Fired by DispatchingScrollListener on each report for the first item that has full set.
     */
    public interface EdgeListener {
        void onReachEnd();
    }

    /**
     * Receives true when the wrapped adapter turns empty and false when items arrive, from
     * dispatchEmptyChanged, before the empty view is shown or hidden.
     */
    public interface EmptyListener {
        void onEmptyChanged(boolean empty);
    }

    /**
     * Keeps the last first-item and last-item reports so ScrollTracker can compare new positions
     * against them and avoid repeating a report; subclasses must call super so these fields stay
     * current.
     */
    public abstract static class ScrollListener {

        private int startPosition;
        private boolean startVisible;
        private boolean startFull;

        private int endPosition;
        private boolean endVisible;
        private boolean endFull;

        /**
         * When true, ScrollTracker measures start and end against the data range (after the
         * headers, before the footers) instead of the adapter's first and last positions.
         */
        private boolean isHeaderSide;

        ScrollListener(boolean isHeaderSide) {
            this.isHeaderSide = isHeaderSide;
        }

        /**
         * Empty by default; ScrollTracker passes the last visible data index as newState here, not
         * a RecyclerView scroll state.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        public void onFirstItemChanged(RecyclerView recyclerView, int position, boolean visible, boolean full) {

            // ScrollTracker reads these fields on the next onScrolled to decide whether a new
            // report is due.
            startPosition = position;
            startVisible = visible;
            startFull = full;

        }

        public void onLastItemChanged(RecyclerView recyclerView, int position, boolean visible, boolean full) {
            endPosition = position;
            endVisible = visible;
            endFull = full;
        }
    }

    /**
     * setupViews registers it as a non-header-side listener; it passes ScrollTracker's reports on
     * to the idle, edge and load-more listeners.
     */
    private final class DispatchingScrollListener extends ScrollListener {
        private DispatchingScrollListener(boolean headerSide) {
            super(headerSide);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Every idle listener runs on each call; newState is not checked.
            for (final IdleListener idleListener : idleListeners) {
                idleListener.onIdle();
            }
        }

        @Override
        public void onFirstItemChanged(RecyclerView recyclerView, int position, boolean visible, boolean full) {
            super.onFirstItemChanged(recyclerView, position, visible, full);
            // ScrollTracker sends full as true for each 'start reached' report, whether or not the
            // first item is completely visible, so edge listeners run on each such report.
            if (full) {
                for (EdgeListener listener : edgeListeners) {
                    listener.onReachEnd();
                }

            }
        }

        @Override
        public void onLastItemChanged(RecyclerView recyclerView, int position, boolean visible, boolean full) {
            super.onLastItemChanged(recyclerView, position, visible, full);

            // dispatch load more only once until the end leaves the screen again
            if (!visible && full) {
                if (!loadMoreDispatched) {
                    for (LoadMoreListener listener : loadMoreListeners) {
                        listener.onLoadMore();
                    }
                    loadMoreDispatched = true;
                }
            }
            // A report with full false, which ScrollTracker sends when the last position moves
            // back from the end, re-arms load more; a fully visible end (visible and full both
            // true) neither dispatches nor re-arms.
            if (!full) {
                loadMoreDispatched = false;
            }

        }
    }


    public void setHeaderFooterDivider(boolean headerFooterDivider) {
        // Only a real change rebinds the header and footer ranges; the flag itself is stored in
        // either case.
        if (this.headerFooterDivider != headerFooterDivider) {
            //唤起刷新
            if (wrapperAdapter != null) {
                // The header range starts at 0. For the footer range, a total of 10 with 2 footers
                // starts at 10 - 2 = 8 with a count of 2.
                wrapperAdapter.notifyItemRangeChanged(0, wrapperAdapter.getHeaderCount2());
                wrapperAdapter.notifyItemRangeChanged(wrapperAdapter.getItemCount() - wrapperAdapter.getFooterCount2(), wrapperAdapter.getFooterCount2());
            }

        }
        this.headerFooterDivider = headerFooterDivider;
    }

    public boolean isHeaderFooterDivider() {
        return headerFooterDivider;
    }

    /**
     * Set by updateLayoutManager; the visible-position getters cast it to GridLayoutManager or
     * StaggeredGridLayoutManager and return 0 for any other type.
     */
    private LayoutManager layoutManager;
    /**
     * Rebuilt by every setAdapter call and null until the first one; getHeaderCount,
     * getFooterCount and getRealHeaderCount read it without a check, so they need an adapter to be
     * set.
     */
    private WrapperAdapter wrapperAdapter;
    /**
     * The data adapter set aside when switchAdapter shows a special view, and restored when that
     * view is hidden; isDataEmpty reads its count while emptyAdapter is in place.
     */
    private Adapter savedAdapter;
    /**
     * Reports zero items, so while it is wrapped the list holds only the headers (specialContainer
     * among them) and the footers.
     */
    private final Adapter emptyAdapter = new Adapter() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new View(getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return 0;
        }
    };

    /**
     * Kept as fields so that removeCallbacks can cancel a pending run before posting again, which
     * leaves at most one queued switch and one queued size update.
     */
    private final Runnable adapterSwitcher = () -> RecyclerViewWrapper.this.switchAdapter();
    private final Runnable layoutUpdater = () -> RecyclerViewWrapper.this.updateSpecialContainerSize();


    /**
     * 1 is treated as vertical: measureSize, the collapse and expand methods and
     * updateSpecialContainerSize use heights for 1 and widths otherwise.
     */
    private int orientation = 1;
    /**
     * Per updateLayoutManager, 0 is a one-column grid, 1 a grid of columnCount columns and 2 a
     * staggered grid.
     */
    private int layoutType = 0;
    private int columnCount = 1;
    /**
     * Multiplies the per-pixel scroll time in SpeedScroller, so larger values make smooth scrolls
     * slower.
     */
    private float scrollFactor = 1;

    /**
     * When false, addHeader, addFooter and the special-view setters return early, so
     * specialContainer is never added, and getHeaderCount subtracts nothing.
     */
    private boolean specialViewsEnabled = true;
    private boolean headerFooterDivider = true;

    /**
     * These are the master header and footer lists. setAdapter copies them into each new
     * WrapperAdapter, and that adapter's own lists set the adapter positions.
     */
    private List<View> headerViews = new ArrayList<>();
    private List<View> footerViews = new ArrayList<>();
    private List<ScrollListener> scrollListeners = new ArrayList<>();
    private List<LoadMoreListener> loadMoreListeners = new ArrayList<>();
    private List<IdleListener> idleListeners = new ArrayList<>();
    private List<EdgeListener> edgeListeners = new ArrayList<>();
    private List<EmptyListener> emptyListeners = new ArrayList<>();
    private List<VisibilityListener> visibilityListeners = new ArrayList<>();

    private boolean loadMoreEnabled;

    private Drawable headerDrawable;
    private Drawable footerDrawable;
    private Drawable specialBackground;
    private int headerColor;
    private int footerColor;
    private int headerSize;
    private int footerSize;
    private boolean animatedItems;

    private DividerItemDecoration headerDecoration;
    private DividerItemDecoration footerDecoration;
    private FooterComparator footerComparator;
    private HeaderComparator headerComparator;
    private View emptyView;
    private View loadingView;
    private View stateView;
    private FrameLayout specialContainer;

    /**
     * The last combined shown state of the special views. refreshSpecialVisibility compares
     * against it, so listeners and the adapter switch run only on a change.
     */
    private boolean specialVisible;

    private SmoothScroller.ScrollVectorProvider positionProvider;
    /**
     * True after load more has been dispatched for the current arrival at the end.
     */
    private boolean loadMoreDispatched;

    /**
     * Both are set by setSpecialViewFlags. With fullHeightOnShow on and collapse off, the
     * container wraps its content; otherwise it matches its parent. collapseHeadersOnShow sets the
     * other headers to zero size while a special view shows.
     */
    private boolean fullHeightOnShow;
    private boolean collapseHeadersOnShow;


    public RecyclerViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each value is read by index into the RecyclerViewWrapper styleable and falls back to the
        // field's current default.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RecyclerViewWrapper);
        orientation = typedArray.getInt(11, orientation);
        layoutType = typedArray.getInt(8, layoutType);
        columnCount = typedArray.getInt(12, columnCount);


        specialViewsEnabled = typedArray.getBoolean(3, specialViewsEnabled);
        headerFooterDivider = typedArray.getBoolean(2, headerFooterDivider);


        loadMoreEnabled = typedArray.getBoolean(0, loadMoreEnabled);

        headerDrawable = typedArray.getDrawable(5);
        footerDrawable = typedArray.getDrawable(14);
        specialBackground = typedArray.getDrawable(1);
        // The header and footer drawables default to white when the attribute is absent.
        if (headerDrawable == null) {
            headerDrawable = new ColorDrawable(Color.WHITE);
        }
        if (footerDrawable == null) {
            footerDrawable = new ColorDrawable(Color.WHITE);
        }
        headerColor = typedArray.getColor(4, headerColor);
        footerColor = typedArray.getColor(13, footerColor);
        headerSize = typedArray.getDimensionPixelSize(6, headerSize);
        footerSize = typedArray.getDimensionPixelSize(15, footerSize);
        animatedItems = typedArray.getBoolean(7, animatedItems);
        scrollFactor = typedArray.getFloat(9, scrollFactor);
        // The array is recycled after the last read; typedArray must not be used after this point.
        typedArray.recycle();

        footerComparator = new FooterComparator();
        headerComparator = new HeaderComparator();

        // setupViews needs the orientation, layout type, column count and divider sizes read
        // above, so it runs last.
        setupViews();


    }

    private void setupViews() {
        // Clears and rebuilds everything, so running it again drops every header, footer and
        // scroll listener added so far.
        clearOnScrollListeners();

        headerViews.clear();
        footerViews.clear();
        scrollListeners.clear();


        // Both decorations are null on the first call. The old ones are removed before new ones
        // are added, so a repeated call does not draw them twice.
        removeItemDecoration(headerDecoration);
        removeItemDecoration(footerDecoration);

        setItemAnimated(animatedItems);

        updateLayoutManager();

        // ScrollTracker is the list's own scroll listener; it feeds scrollListeners, starting with
        // the dispatcher added on the next line.
        addOnScrollListener(new ScrollTracker());
        addScrollListener(new DispatchingScrollListener(false));

        headerDecoration = new DividerItemDecoration(getContext(), 0, headerSize, headerColor);
        footerDecoration = new DividerItemDecoration(getContext(), 1, footerSize, footerColor);
        addItemDecoration(headerDecoration);
        addItemDecoration(footerDecoration);

        // hosts the empty, loading and state views as the last header
        specialContainer = new FrameLayout(getContext());
        // Tag 8 marks the container: HeaderComparator sorts it last, and collapseHeaders and
        // expandHeaders skip it.
        specialContainer.setTag(8);
        // Zero size is the collapsed state; the isXShown checks return false while either
        // dimension is 0.
        specialContainer.setLayoutParams(new LayoutParams(0, 0));

        addHeader(specialContainer);
    }

    private void updateLayoutManager() {
        if (layoutType == 0 || 1 == layoutType) {

            // Type 0 forces one column, so the grid manager lays the items out as a single list.
            if (layoutType == 0) {
                columnCount = 1;
            }
            // The grid manager is created vertical and is switched to the configured orientation
            // right after.
            layoutManager = new WrapperGridLayoutManager(this, getContext(), columnCount);
            ((WrapperGridLayoutManager) layoutManager).setOrientation(orientation);

        } else if (2 == layoutType) {//瀑布流所有Header占一行，所有Footer占一行
            layoutManager = new WrapperStaggeredLayoutManager(columnCount, orientation);
        }
        setLayoutManager(layoutManager);
    }

    private void refreshSpecialVisibility() {
        // A special view counts as shown only while the container has a non-zero size and the view
        // itself is shown.
        boolean visible = isStateViewShown() || isEmptyViewShown() || isLoadingViewShown();
        if (specialVisible != visible) {
            specialVisible = visible;
            for (VisibilityListener visibilityListener : visibilityListeners) {
                visibilityListener.onVisibilityChanged2(specialVisible);
            }
            // An earlier pending switch is cancelled, so a quick show and then hide leaves one
            // switch, and that switch reads the latest state.
            removeCallbacks(adapterSwitcher);
            post(adapterSwitcher);
        }
    }

    private void scheduleLayoutUpdate() {
        removeCallbacks(layoutUpdater);
        post(layoutUpdater);
    }

    private void collapseSpecialContainer() {
        // A pending size update is cancelled first; otherwise it would run later and give the
        // container a size again.
        removeCallbacks(layoutUpdater);
        ViewGroup.LayoutParams lp = specialContainer.getLayoutParams();
        if (orientation == 1) {
            lp.height = 0;
        } else {
            lp.width = 0;
        }
        specialContainer.requestLayout();
    }

    private void collapseHeaders() {
        // The tag test compares Integer references. It matches because setTag(8) autoboxes through
        // the Integer cache, which hands out one shared instance for small values. Only the size
        // along the scroll axis is set to 0, and that is enough to make the width-times-height
        // checks treat the header as hidden.
        for (View header : headerViews) {

            // the special container keeps its size
            if (header.getTag() != null && header.getTag() instanceof Integer && Integer.valueOf(8) == header.getTag()) {
                continue;
            }

            if (1 == orientation) {
                header.getLayoutParams().height = 0;
            } else {
                header.getLayoutParams().width = 0;
            }
            header.requestLayout();
        }
    }

    private void expandHeaders() {
        // Headers go back to WRAP_CONTENT along the scroll axis, whatever size they had before
        // collapseHeaders.
        for (View header : headerViews) {

            // the special container keeps its size
            if (header.getTag() != null && header.getTag() instanceof Integer && Integer.valueOf(8) == header.getTag()) {
                continue;
            }

            if (1 == orientation) {
                header.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            } else {
                header.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            }
            header.requestLayout();
        }
    }

    private void updateSpecialContainerSize() {
        ViewGroup.LayoutParams lp = specialContainer.getLayoutParams();

        // Reads the measured sizes from the most recent layout pass, not sizes that have been
        // requested since.
        int recyclerSize = measureSize(this);
        int headersSize = 0;
        for (View header : headerViews) {
            if (header != specialContainer) {
                headersSize += measureSize(header);
            }
        }

        // WRAP_CONTENT and MATCH_PARENT are negative layout constants, so either one also gives a
        // non-zero size product and makes the isXShown checks pass.
        int specialSize;
        if (!collapseHeadersOnShow && fullHeightOnShow) {
            specialSize = LayoutParams.WRAP_CONTENT;
        } else {
            specialSize = LayoutParams.MATCH_PARENT;
        }

        // never smaller than the largest special view
        int remainingSize = recyclerSize - headersSize;
        // Example, vertical: a list 800 px tall with other headers of 600 px leaves 200; with an
        // empty view 300 px tall and no loading or state view, minSize is 300, so the container
        // gets exactly 300 px instead of wrap or match.
        int minSize = Math.max(Math.max(measureSize(emptyView), measureSize(loadingView)), measureSize(stateView));
        if (remainingSize < minSize) {
            specialSize = minSize;
        }

        if (orientation == 1) {
            lp.height = specialSize;
            lp.width = LayoutParams.MATCH_PARENT;
        } else {
            lp.width = specialSize;
            lp.height = LayoutParams.MATCH_PARENT;
        }
        specialContainer.requestLayout();
    }

    private void switchAdapter() {
        // Recomputed here because the posted call may run after further show or hide calls.
        specialVisible = isStateViewShown() || isEmptyViewShown() || isLoadingViewShown();
        Adapter adapter;
        if (specialVisible) {
            // Nothing to do when there is no adapter or when the empty adapter is already in
            // place.
            if (wrapperAdapter == null || wrapperAdapter.wrappedAdapter == emptyAdapter) {

                return;
            }

            // savedAdapter is kept even for a BaseItemAdapter, which is filtered in place rather
            // than replaced.
            savedAdapter = wrapperAdapter.wrappedAdapter;
            if (wrapperAdapter.wrappedAdapter instanceof BaseItemAdapter) {

                ((BaseItemAdapter) wrapperAdapter.wrappedAdapter).beginFilter();


                return;
            } else {
                adapter = emptyAdapter;
            }

        } else {


            // Hiding the special view ends the filter on a BaseItemAdapter; any other adapter is
            // restored from savedAdapter.
            if (wrapperAdapter.wrappedAdapter instanceof BaseItemAdapter) {
                ((BaseItemAdapter) wrapperAdapter.wrappedAdapter).endFilter();

                return;
            }
            if (savedAdapter == null) {

                return;
            }
            adapter = savedAdapter;
        }
        // setAdapter wraps the chosen adapter in a new WrapperAdapter and carries over the current
        // header and footer lists.
        setAdapter(adapter);
    }

    /**
     * Returns the index in headerViews of the first header that is attached, VISIBLE and has no
     * zero dimension, or headerViews.size() when there is none. MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2) give non-zero products, so only an explicit 0 counts as collapsed.
     */
    private int getFirstVisibleHeader() {
        for (int i = 0; i < headerViews.size(); i++) {
            View header = headerViews.get(i);

            ViewGroup.LayoutParams lp = header.getLayoutParams();
            if (header.getParent() == null || header.getVisibility() != VISIBLE || lp == null) {
                continue;
            }
            if (lp.height * lp.width == 0) {
                continue;
            }
            return i;
        }
        return headerViews.size();
    }

    /**
     * Searches from the end. It returns 0 both when the first footer is the last visible one and
     * when no footer is visible.
     */
    private int getLastVisibleFooter() {
        for (int i = footerViews.size() - 1; i >= 0; i--) {
            View footer = footerViews.get(i);
            ViewGroup.LayoutParams lp = footer.getLayoutParams();
            if (footer.getParent() == null || footer.getVisibility() != VISIBLE || lp == null) {
                continue;
            }
            if (lp.height * lp.width == 0) {
                continue;
            }
            return i;
        }
        return 0;
    }

    /**
     * Counts footers by the same attached, visible and non-zero tests that getLastVisibleFooter
     * uses.
     */
    private int getVisibleFooters() {
        int visibleFooters = 0;
        for (View footer : footerViews) {
            ViewGroup.LayoutParams lp = footer.getLayoutParams();
            if (footer.getParent() == null || footer.getVisibility() != VISIBLE || lp == null) {
                continue;
            }
            if (lp.height * lp.width == 0) {
                continue;
            }
            visibleFooters++;
        }
        return visibleFooters;
    }

    private int getVisibleHeaders() {
        int visibleHeaders = 0;
        for (View header : headerViews) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            if (header.getParent() == null || header.getVisibility() != VISIBLE || lp == null) {
                continue;
            }
            if (lp.height * lp.width == 0) {
                continue;
            }
            visibleHeaders++;
        }
        return visibleHeaders;
    }

    /**
     * Compares an adapter position, headers included, against the visible range; with fullVisible
     * only completely visible items count. Example: with positions 4..9 visible, index 9 gives
     * true and 10 gives false.
     */
    public boolean isVisibleIndex(int index, boolean fullVisible) {
        return index >= getFirstVisiblePosition(fullVisible) && index <= getLastVisiblePosition(fullVisible);
    }

    /**
     * When no header is visible, index equals headerViews.size(), which is also the adapter
     * position of the first data item, so that item's visibility decides.
     */
    private boolean scrollHeaderIntoView(boolean fullVisible) {
        int index = getFirstVisibleHeader();
        if (index >= headerViews.size()) {
            return isVisibleIndex(index, fullVisible);
        }
        View header = headerViews.get(index);
        if (header.getParent() == null) {
            return false;
        }
        if (fullVisible) {
            return ViewUtils.isViewInside(this, header);
        }
        return ViewUtils.isOverlapping(this, header);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        boolean can;
        if (direction < 0) {
            // Backward scrolling is allowed only when the list itself can scroll and the first
            // visible header is not fully inside it, so it stops once that header is fully in
            // view.
            can = !super.canScrollHorizontally(direction) || scrollHeaderIntoView(true);
            return !can;
        }
        // Forward scrolling stops once the computed end position is fully visible. Example: 10
        // items, 3 headers and no visible footer give 10 + 3 + 0 - 1 = 12, the last data item;
        // with the last visible footer at index 1 the result is 13.
        can = !super.canScrollHorizontally(direction) || isVisibleIndex(getDataSize() + getRealHeaderCount() + getLastVisibleFooter() - 1, true);

        return !can;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean can;
        if (direction < 0) {
            can = !super.canScrollVertically(direction) || scrollHeaderIntoView(true);

            return !can;
        }
        // Same rules as canScrollHorizontally; the staggered layout manager calls this for its
        // idle check when the orientation is 1.
        can = !super.canScrollVertically(direction) || isVisibleIndex(getDataSize() + getRealHeaderCount() + getLastVisibleFooter() - 1, true);

        return !can;
    }

    /**
     * Listeners hear the new state first; setEmptyVisible then shows or hides the empty view and
     * posts the visibility refresh.
     */
    private void dispatchEmptyChanged(boolean isEmpty) {
        for (final EmptyListener emptyListener : emptyListeners) {
            emptyListener.onEmptyChanged(isEmpty);
        }

        setEmptyVisible(isEmpty);
    }

    /**
     * Returns the size along the scroll axis from the last measure, or 0 for a missing view, so
     * absent special views add nothing to minSize.
     */
    private int measureSize(View view) {
        if (view == null) {
            return 0;
        }
        return 1 == orientation ? view.getMeasuredHeight() : view.getMeasuredWidth();
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isAllContentVisible() {
        // Example: 3 headers and 10 items, with the first fully visible position at 3 (data index
        // 0) and the last at 14, a footer (data index 11, capped to 9); 9 - 0 + 1 = 10 equals the
        // data size, so everything is visible.
        int firstVisiblePosition = getFirstVisibleDataIndex(true);
        // The last visible position may be a footer's, so it is capped at the last data index.
        int lastVisiblePosition = Math.min(getLastVisibleDataIndex(true), getDataSize() - 1);
        if (isDataEmpty() || lastVisiblePosition - firstVisiblePosition + 1 == getDataSize()) {
            return true;
        }
        return false;
    }

    /**
     * Counts the saved adapter while the empty adapter stands in, so a data adapter swapped out
     * for a special view still reports its own emptiness.
     */
    public boolean isDataEmpty() {
        if (wrapperAdapter == null) {
            return true;
        }
        if (wrapperAdapter.wrappedAdapter == emptyAdapter) {
            if (savedAdapter == null || savedAdapter.getItemCount() == 0) {
                return true;
            }
        } else if (wrapperAdapter.getWrappedCount() == 0) {
            return true;
        }
        return false;
    }


    public final boolean isEmptyViewShown() {
        return !(specialContainer.getLayoutParams().height * specialContainer.getLayoutParams().width == 0 || emptyView == null || !emptyView.isShown());
    }

    public final boolean isStateViewShown() {
        return !(specialContainer.getLayoutParams().height * specialContainer.getLayoutParams().width == 0 || stateView == null || !stateView.isShown());
    }

    public final boolean isLoadingViewShown() {
        return !(specialContainer.getLayoutParams().height * specialContainer.getLayoutParams().width == 0 || loadingView == null || !loadingView.isShown());
    }

    public void addIdleListener(IdleListener idleListener) {
        this.idleListeners.add(idleListener);
    }

    public void addLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListeners.add(loadMoreListener);
    }

    public void addScrollListener(ScrollListener scrollListener) {
        this.scrollListeners.add(scrollListener);
    }

    public void addVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListeners.add(visibilityListener);
    }

    /**
     * Resizes at once only when a special view is already shown; otherwise the flags apply the
     * next time one is shown.
     */
    public final void setSpecialViewFlags(boolean collapseHeader, boolean fullHeight) {
        fullHeightOnShow = fullHeight;
        collapseHeadersOnShow = collapseHeader;
        if (isStateViewShown() || isEmptyViewShown() || isLoadingViewShown()) {
            scheduleLayoutUpdate();
        }
    }

    /**
     * Returns this so calls can be chained; false removes the item animator entirely.
     */
    public RecyclerViewWrapper setItemAnimated(boolean animated) {
        animatedItems = animated;
        setItemAnimator(animated ? new DefaultItemAnimator() : null);
        return this;
    }

    /**
     * For staggered grids the per-span results are reduced to their minimum; the array length
     * matches the span count given to that layout manager in updateLayoutManager. Any other layout
     * manager type gives 0.
     */
    public int getFirstVisiblePosition(boolean fullVisible) {
        int firstVisibleItem;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            firstVisibleItem = fullVisible ? glm.findFirstCompletelyVisibleItemPosition() : glm.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            int[] into = new int[columnCount];
            firstVisibleItem = fullVisible ? MiscUtils.min(sglm.findFirstCompletelyVisibleItemPositions(into)) : MiscUtils.min(sglm.findFirstVisibleItemPositions(into));
        } else {
            return 0;
        }
        return firstVisibleItem;
    }

    public int getFirstVisibleDataIndex(boolean fullVisible) {
        // Subtracts every header, specialContainer included, and clamps to 0, so a header position
        // or RecyclerView's -1 for no position maps to the first data index.
        int index = getFirstVisiblePosition(fullVisible) - getRealHeaderCount();
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public int getLastVisiblePosition(boolean fullVisible) {
        int lastVisibleItem;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            lastVisibleItem = fullVisible ? glm.findLastCompletelyVisibleItemPosition() : glm.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            int[] into = new int[columnCount];
            // The completely visible case takes the minimum over the spans and the partly visible
            // case takes the maximum.
            lastVisibleItem = fullVisible ? MiscUtils.min(sglm.findLastCompletelyVisibleItemPositions(into)) : MiscUtils.max(sglm.findLastVisibleItemPositions(into));
        } else {
            return 0;
        }
        return lastVisibleItem;
    }

    public int getLastVisibleDataIndex(boolean fullVisible) {
        int index = getLastVisiblePosition(fullVisible) - getRealHeaderCount();
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public int getColumn() {
        return columnCount;
    }

    /**
     * The adapter currently wrapped, which is emptyAdapter while a special view has replaced the
     * data adapter.
     */
    public final Adapter getDataAdapter() {
        return wrapperAdapter != null ? wrapperAdapter.wrappedAdapter : null;
    }

    public int getDataSize() {
        return getDataAdapter() != null ? getDataAdapter().getItemCount() : 0;
    }

    public int getFooterCount() {
        return wrapperAdapter.getFooterCount2();
    }

    /**
     * Leaves out specialContainer, which counts as a header whenever special views are enabled;
     * getRealHeaderCount includes it.
     */
    public int getHeaderCount() {

        return wrapperAdapter.getHeaderCount2() - (specialViewsEnabled ? 1 : 0);
    }

    public int getLayoutOrientation() {
        return orientation;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getRealHeaderCount() {
        return wrapperAdapter.getHeaderCount2();
    }

    public int getTotalSize() {
        return wrapperAdapter != null ? wrapperAdapter.getItemCount() : 0;
    }

    /**
     * Tags untagged views with 2, gives staggered layouts full-span params and applies
     * specialBackground only to views that have no background.
     */
    public void addHeader(View header) {
        if (!specialViewsEnabled || isHeader(header)) {
            return;
        }
        if (null == header.getTag()) {
            header.setTag(2);
        }
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (2 == layoutType) {
            StaggeredGridLayoutManager.LayoutParams lp2 = new StaggeredGridLayoutManager.LayoutParams(header.getLayoutParams());
            lp2.setFullSpan(true);

            header.setLayoutParams(lp2);

        }
        if (header.getBackground() == null) {

            header.setBackground(specialBackground);

        }
        // Collections.sort is stable and the comparator only moves tag 8 to the end, so the other
        // headers keep their insertion order and each new header lands before specialContainer.
        headerViews.add(header);

        // keeps the special container behind the other headers
        Collections.sort(headerViews, headerComparator);


        // The current adapter gets the view at the end of its own header list and is refreshed as
        // a whole.
        if (wrapperAdapter != null) {
            wrapperAdapter.addHeaderViews(header);
        }
    }

    public void addFooter(View footer) {
        if (!specialViewsEnabled || isFooter(footer)) {
            return;
        }

        // Reference comparison against the cached Integer: a footer already tagged 1 keeps that
        // tag and sorts last, and any other tag becomes 3.
        if (Integer.valueOf(1) != footer.getTag()) {

            footer.setTag(3);
        }

        if (footer.getLayoutParams() == null) {
            footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }


        if (2 == layoutType) {
            StaggeredGridLayoutManager.LayoutParams lp2 = new StaggeredGridLayoutManager.LayoutParams(footer.getLayoutParams());
            lp2.setFullSpan(true);
            footer.setLayoutParams(lp2);
        }
        if (footer.getBackground() == null) {

            footer.setBackground(specialBackground);
        }
        footerViews.add(footer);
        Collections.sort(footerViews, footerComparator);

        if (wrapperAdapter != null) {
            wrapperAdapter.addFooterViews(footer);
        }
    }

    public boolean isHeader(View header) {
        return headerViews.contains(header);
    }

    /**
     * Index size - 2 is used because specialContainer sorts last, which makes the second-to-last
     * entry the last ordinary header.
     */
    public boolean isLastHeader(View header) {
        int i = headerViews.indexOf(header);
        return i >= 0 && i == headerViews.size() - 2;
    }

    public boolean isFooter(View footer) {
        return footerViews.contains(footer);
    }

    /**
     * Removes the view from the master list and from the current adapter, which also reports the
     * removed position.
     */
    public void removeFooter(View footer) {
        footerViews.remove(footer);
        if (wrapperAdapter != null) {
            wrapperAdapter.removeFooterView(footer);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {

        // Setting the adapter that is already wrapped does nothing, which leaves the headers, the
        // observer and the scroll state as they are.
        if (wrapperAdapter != null && adapter == wrapperAdapter.wrappedAdapter) {
            return;
        }

        // The old wrapped adapter stops reporting to the old wrapper's observer before the new
        // wrapper registers its own.
        if (wrapperAdapter != null && wrapperAdapter.wrappedAdapter != null) {
            wrapperAdapter.wrappedAdapter.unregisterAdapterDataObserver(wrapperAdapter.dataObserver);
        }
        wrapperAdapter = new WrapperAdapter(adapter);

        // Headers and footers are copied before the wrapper is attached, so the first layout
        // already includes them.
        wrapperAdapter.addHeaderViews(headerViews.toArray(new View[headerViews.size()]));
        wrapperAdapter.addFooterViews(footerViews.toArray(new View[footerViews.size()]));
        super.setAdapter(wrapperAdapter);


    }

    /**
     * Replaces any child tagged 5. The new view is tagged 5, hidden, centred and inserted first
     * (index 0) in the container.
     */
    public void setEmptyView(View emptyView) {
        if (!specialViewsEnabled) {
            return;
        }
        this.emptyView = emptyView;
        for (int i = 0; i < specialContainer.getChildCount(); i++) {
            View child = specialContainer.getChildAt(i);
            if (child.getTag() instanceof Integer && 5 == (Integer) child.getTag()) {
                specialContainer.removeView(child);
                break;
            }
        }


        if (this.emptyView != null) {
            this.emptyView.setTag(5);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            this.emptyView.setVisibility(GONE);
            specialContainer.addView(emptyView, 0, lp);
        }
        // Notifying the wrapped adapter runs the wrapper's observer, which checks emptiness again
        // and may show the new empty view.
        if (wrapperAdapter != null && wrapperAdapter.wrappedAdapter != null) {
            wrapperAdapter.wrappedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing schedules a size update, collapses the other headers if that flag is set, shows the
     * empty view and hides the other two. Hiding collapses only when the empty view is currently
     * shown.
     */
    public final void setEmptyVisible(boolean visible) {
        if (visible) {
            if (emptyView != null) {
                scheduleLayoutUpdate();
                if (collapseHeadersOnShow) {
                    collapseHeaders();
                }

                emptyView.setVisibility(VISIBLE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (stateView != null) {
                stateView.setVisibility(GONE);
            }
        } else {
            if (isEmptyViewShown()) {
                collapseSpecialContainer();
                expandHeaders();
            }
        }

        // Posted after scheduleLayoutUpdate's runnable, so when a view is being shown the refresh
        // sees the container's new size.
        post(() -> refreshSpecialVisibility());
    }


    /**
     * Same replacement as setEmptyView but with tag 7; the view is appended, and no adapter
     * refresh follows.
     */
    public final void setStateView(View stateView) {
        if (!specialViewsEnabled) {
            return;
        }
        this.stateView = stateView;
        for (int i = 0; i < specialContainer.getChildCount(); i++) {
            View child = specialContainer.getChildAt(i);
            if (child.getTag() instanceof Integer && 7 == (Integer) child.getTag()) {
                specialContainer.removeView(child);
                break;
            }
        }
        if (this.stateView != null) {
            this.stateView.setTag(7);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            this.stateView.setVisibility(GONE);
            specialContainer.addView(this.stateView, lp);


        }

    }


    /**
     * Unlike setEmptyVisible, hiding here also sets the state view to GONE before the container
     * collapses.
     */
    public final void setStateVisible(boolean visible) {

        if (visible) {
            if (stateView != null) {
                scheduleLayoutUpdate();
                if (collapseHeadersOnShow) {
                    collapseHeaders();
                }
                stateView.setVisibility(VISIBLE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }

            if (loadingView != null) {

                loadingView.setVisibility(GONE);
            }
        } else {
            if (isStateViewShown()) {
                if (stateView != null) {
                    stateView.setVisibility(GONE);
                }
                collapseSpecialContainer();
                expandHeaders();
            }

        }
        post(() -> refreshSpecialVisibility());
    }


    /**
     * Tag 6 marks the loading view; setLoadVisible(true) runs afterwards whether or not special
     * views are enabled.
     */
    public void setLoadingView(View loadingView) {
        if (specialViewsEnabled) {

            this.loadingView = loadingView;

            for (int i = 0; i < specialContainer.getChildCount(); i++) {
                View child = specialContainer.getChildAt(i);
                if (child.getTag() instanceof Integer && 6 == (Integer) child.getTag()) {
                    specialContainer.removeView(child);
                    break;
                }
            }

            if (this.loadingView != null) {
                this.loadingView.setTag(6);
                this.loadingView.setVisibility(GONE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                specialContainer.addView(loadingView, lp);
            }
        }
        setLoadVisible(true);
    }

    public final void setLoadVisible(boolean visible) {

        if (visible) {
            if (loadingView != null) {
                scheduleLayoutUpdate();
                if (collapseHeadersOnShow) {
                    collapseHeaders();
                }
                loadingView.setVisibility(VISIBLE);
            }

            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }

            if (stateView != null) {
                stateView.setVisibility(GONE);
            }
        } else {
            if (isLoadingViewShown()) {
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                collapseSpecialContainer();
                expandHeaders();
            }

        }
        post(() -> refreshSpecialVisibility());
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        if (headerDecoration != null) {
            headerDecoration.setOffsets(this, left, top, right, bottom);
        }
        if (footerDecoration != null) {
            footerDecoration.setOffsets(this, left, top, right, bottom);
        }
    }

    /**
     * When set, both layout managers take smooth-scroll directions from it instead of computing
     * their own.
     */
    public void setPositionProvider(SmoothScroller.ScrollVectorProvider positionProvider) {
        this.positionProvider = positionProvider;
    }

    public void setScrollFactor(float factor) {
        scrollFactor = factor;
    }

    /**
     * Tracks the first and last visible positions while scrolling and notifies the scroll listeners
     * when the list reaches or leaves its start or end.
     */
    private final class ScrollTracker extends OnScrollListener {
        /**
         * Sums only vertical deltas; horizontal scrolling leaves it at 0.
         */
        private int scrolledDistance = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // a drag that has not scrolled anything yet counts as sitting at the start
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 50 ms, a state of 1 (RecyclerView's dragging state) with nothing
                    // scrolled yet reports the first item as visible and full to every listener.
                    if (newState == 1 && scrolledDistance == 0) {
                        for (ScrollListener scrollListener : scrollListeners) {
                            scrollListener.onFirstItemChanged(RecyclerViewWrapper.this, 0, true, true);
                        }
                    }
                }
            }, 50L);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledDistance += dy;
            int firstPosition = getFirstVisiblePosition(false);
            int lastPosition = getLastVisiblePosition(false);
            int firstFullyPosition = getFirstVisiblePosition(true);
            int lastFullyPosition = getLastVisiblePosition(true);

            // Start side: while position 0 is partly or fully visible, each listener gets at most
            // one report per call. It gets 'reached, not fully visible' when the first visible
            // position is its start (0, or the header count for header-side listeners) and the
            // last report was at a different position or visible. Otherwise it gets 'reached and
            // fully visible' when the first fully visible position is its start and the last
            // report was at a different position or not visible.
            if (firstPosition == 0 || firstFullyPosition == 0) {
                for (ScrollListener scrollListener : scrollListeners) {
                    if (scrollListener.isHeaderSide) {
                        if (getRealHeaderCount() == firstPosition
                                && (scrollListener.startPosition != firstPosition || scrollListener.startVisible)) {
                            scrollListener.onFirstItemChanged(RecyclerViewWrapper.this, 0, false, true);
                        } else if (getRealHeaderCount() == firstFullyPosition
                                && (scrollListener.startPosition != firstFullyPosition || !scrollListener.startVisible)) {
                            scrollListener.onFirstItemChanged(RecyclerViewWrapper.this, 0, true, true);
                        }
                    } else {
                        if (firstPosition == 0
                                && (scrollListener.startPosition != firstPosition || scrollListener.startVisible)) {
                            scrollListener.onFirstItemChanged(RecyclerViewWrapper.this, 0, false, true);
                        } else if (firstFullyPosition == 0
                                && (scrollListener.startPosition != firstFullyPosition || !scrollListener.startVisible)) {
                            scrollListener.onFirstItemChanged(RecyclerViewWrapper.this, 0, true, true);
                        }
                    }

                }

            } else {
                // Away from the start, a listener whose last report had full set is told the start
                // has been left once the first visible position passes its start, which is the
                // header count for header-side listeners and 0 otherwise.
                for (ScrollListener scrollListener : scrollListeners) {
                    if (scrollListener.isHeaderSide
                            ? scrollListener.startFull && firstPosition > getRealHeaderCount()
                            : scrollListener.startFull && firstPosition > 0) {
                        scrollListener.onFirstItemChanged(RecyclerViewWrapper.this, 0, false, false);
                    }
                    // Stored on every scroll away from the start, so the next arrival differs from
                    // startPosition and is reported again.
                    scrollListener.startPosition = firstPosition;
                }
            }

            // The end side mirrors the start. Header-side listeners use the last data position,
            // getTotalSize() - getFooterCount() - 1 (14 items with 2 footers give 11), and the
            // others use the last adapter position.
            if (getTotalSize() - 1 == lastPosition || getTotalSize() - 1 == lastFullyPosition) {
                for (ScrollListener scrollListener : scrollListeners) {
                    if (scrollListener.isHeaderSide) {
                        if (getTotalSize() - getFooterCount() - 1 == lastPosition
                                && (scrollListener.endPosition != lastPosition || scrollListener.endVisible)) {
                            scrollListener.onLastItemChanged(RecyclerViewWrapper.this, getTotalSize() - 1, false, true);
                        } else if (getTotalSize() - getFooterCount() - 1 == lastFullyPosition
                                && (scrollListener.endPosition != lastFullyPosition || !scrollListener.endVisible)) {
                            scrollListener.onLastItemChanged(RecyclerViewWrapper.this, getDataAdapter().getItemCount() - 1, true, true);
                        }
                    } else {
                        if (getTotalSize() - 1 == lastPosition
                                && (scrollListener.endPosition != lastPosition || scrollListener.endVisible)) {
                            scrollListener.onLastItemChanged(RecyclerViewWrapper.this, getTotalSize() - 1, false, true);
                        } else if (getTotalSize() - 1 == lastFullyPosition
                                && (scrollListener.endPosition != lastFullyPosition || !scrollListener.endVisible)) {
                            scrollListener.onLastItemChanged(RecyclerViewWrapper.this, getTotalSize() - 1, true, true);
                        }
                    }
                }
            } else {
                // When the list leaves the end, a listener whose last report had full set gets a
                // report with full false, and that report clears loadMoreDispatched in
                // DispatchingScrollListener.
                for (ScrollListener scrollListener : scrollListeners) {
                    if (scrollListener.isHeaderSide) {
                        if (scrollListener.endFull && lastPosition < getTotalSize() - getFooterCount() - 1) {
                            scrollListener.onLastItemChanged(RecyclerViewWrapper.this, getDataAdapter().getItemCount() - 1, false, false);
                        }
                    } else {
                        if (scrollListener.endFull && lastPosition < getTotalSize() - 1) {
                            scrollListener.onLastItemChanged(RecyclerViewWrapper.this, getTotalSize() - 1, false, false);
                        }
                    }
                    scrollListener.endPosition = lastPosition;
                }

            }


            // Only forward vertical movement counts. Example: 20 adapter items, 2 columns and the
            // last visible position 18 give |20 - 18| = 2 <= 2, so each listener's
            // onScrollStateChanged receives 18 minus the header count.
            if (dy > 0) {
                if (Math.abs(getTotalSize() - lastPosition) <= getColumn()) {
                    for (ScrollListener scrollListener : scrollListeners) {
                        scrollListener.onScrollStateChanged(RecyclerViewWrapper.this, lastPosition - getRealHeaderCount());
                    }
                }
            }

        }
    }

    private class SpeedScroller extends LinearSmoothScroller {

        private SpeedScroller(Context context) {
            super(context);
        }

        /**
         * calculateSpeedPerPixel returns milliseconds per pixel, so the factor multiplies time:
         * with the default factor 1 each pixel takes twice as long, and scrolling runs at half the
         * base speed.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // scales the scrolling speed by the configured factor
            return super.calculateSpeedPerPixel(displayMetrics) * 2 * scrollFactor;
        }
    }

    private final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        /**
         * The lookup set by a caller, asked for data positions only; when it is null, data items
         * span 1.
         */
        private GridLayoutManager.SpanSizeLookup delegateSpanLookup;


        private HeaderSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
            this.delegateSpanLookup = spanSizeLookup;
        }

        @Override
        public int getSpanSize(int position) {

            // headers and footers take the full row
            if (position < getRealHeaderCount()
                    || position >= getRealHeaderCount() + (getDataAdapter() != null ? getDataAdapter().getItemCount() : 0)) {
                return columnCount;
            }
            // Example with 3 columns, 2 headers and 4 items: positions 0, 1 and 6 onward take 3
            // spans. Position 4 asks a BaseItemAdapter about data index 2 and uses its value if
            // that is positive, otherwise the delegate's answer or 1.
            KeyValuePair keyValuePair = null;
            if (wrapperAdapter.wrappedAdapter instanceof BaseItemAdapter) {
                keyValuePair = ((BaseItemAdapter) wrapperAdapter.wrappedAdapter).getOverrideType(position - getRealHeaderCount());
            }
            return (keyValuePair != null && (int) keyValuePair.value > 0) ? (int) keyValuePair.value :
                    (delegateSpanLookup != null ? delegateSpanLookup.getSpanSize(position) : 1);

        }
    }

    private final class HeaderComparator implements Comparator<View> {
        // the special container (tag 8) always sorts last
        @Override
        public int compare(View view, View other) {
            if (view.getTag() instanceof Integer && 8 == (Integer) view.getTag()) {
                return 1;
            }
            return other.getTag() instanceof Integer && 8 == (Integer) other.getTag() ? -1 : 0;
        }
    }

    private final class FooterComparator implements Comparator<View> {
        // footers tagged 1 always sort last
        @Override
        public int compare(View view, View other) {
            if (view.getTag() instanceof Integer && 1 == (Integer) view.getTag()) {
                return 1;
            }
            return other.getTag() instanceof Integer && 1 == (Integer) other.getTag() ? -1 : 0;
        }
    }

    /**
     * Presents headerViews, then the wrapped items, then footerViews as one adapter; changes in
     * the wrapped adapter arrive through dataObserver and are shifted by the header count.
     */
    private final class WrapperAdapter extends Adapter<ViewHolder> {
        Adapter wrappedAdapter;
        List<View> headerViews = new ArrayList<>();
        List<View> footerViews = new ArrayList<>();
        private Map<Class, Integer> typeOffsets = new HashMap<>();

        private void registerItemType(Class adapterClass) {
            // Each new adapter class gets MIN_VALUE + 20 plus 100 times the number of classes
            // already registered: the first gets MIN_VALUE + 20, the second MIN_VALUE + 120.
            typeOffsets.put(adapterClass, typeOffsets.size() * 100 - 2147483628);
        }

        private final AdapterDataObserver dataObserver = new AdapterDataObserver() {

            // whether the wrapped adapter was last reported as empty
            private boolean firstNotify = true;

            @Override
            public void onChanged() {
                super.onChanged();
                // The wrapper refreshes first. Emptiness is then reported only when it changes:
                // the first non-empty count dispatches false, and a later empty state dispatches
                // true.
                WrapperAdapter.this.notifyDataSetChanged();
                // Changes reported while the empty adapter is wrapped never drive the empty view.
                if (wrappedAdapter == null || wrappedAdapter == emptyAdapter) {
                    return;
                }
                if (firstNotify && wrappedAdapter.getItemCount() != 0) {
                    firstNotify = false;
                    dispatchEmptyChanged(firstNotify);
                } else if (!firstNotify && isWrappedEmpty()) {
                    firstNotify = true;
                    dispatchEmptyChanged(firstNotify);
                }
            }


            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                WrapperAdapter.this.notifyItemRangeChanged(positionStart + getHeaderCount2(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                // Both positions are shifted by the header count and reported as a single move.
                int headerOffset = getHeaderCount2();
                WrapperAdapter.this.notifyItemMoved(fromPosition + headerOffset, toPosition + headerOffset);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                WrapperAdapter.this.notifyItemRangeInserted(positionStart + getHeaderCount2(), itemCount);
                if (wrappedAdapter != null) {
                    // Any insertion counts as non-empty and hides the empty view; removals check
                    // again through isWrappedEmpty.
                    dispatchEmptyChanged(false);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                WrapperAdapter.this.notifyItemRangeRemoved(positionStart + getHeaderCount2(), itemCount);

                if (wrappedAdapter != null) {
                    dispatchEmptyChanged(isWrappedEmpty());
                }
            }
        };

        /**
         * A BaseItemAdapter decides through isEmpty2 instead of its item count.
         */
        private boolean isWrappedEmpty() {
            if (emptyAdapter == wrappedAdapter) {
                return true;
            }
            if (wrappedAdapter instanceof BaseItemAdapter) {
                return ((BaseItemAdapter) wrappedAdapter).isEmpty2();
            } else {
                return wrappedAdapter.getItemCount() == 0;
            }
        }

        @Override
        public int getItemCount() {
            // Example: 2 headers, 5 items and 1 footer give 8 positions.
            return getHeaderCount2() + getFooterCount2() + getWrappedCount();
        }

        int getWrappedCount() {

            return wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
        }

        // headers use view types from Integer.MIN_VALUE, footers from Integer.MIN_VALUE + 10
        @Override
        public int getItemViewType(int position) {
            int headersOffset = getHeaderCount2();

            if (position < headersOffset) {
                return position + Integer.MIN_VALUE;
            }
            int wrappedCount = getWrappedCount();
            if (position < headersOffset + wrappedCount) {
                return wrappedAdapter.getItemViewType(position - headersOffset);
            }
            // Example: with 2 headers and 5 items, position 8 is footer index 1, and 8 -
            // 2147483638 - 2 - 5 = Integer.MIN_VALUE + 11, which is MIN_VALUE + 10 + 1.
            return position - 2147483638 - headersOffset - wrappedCount;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reverses getItemViewType: the header index is viewType - MIN_VALUE, the footer index
            // is viewType + 2147483638, and any other type goes to the wrapped adapter. The stored
            // view itself, passed through ViewUtils.detachFromParent, becomes the holder's item
            // view, so each header or footer is a single view instance.
            if (viewType < getHeaderCount2() + Integer.MIN_VALUE) {
                return new WrapperViewHolder(ViewUtils.detachFromParent(headerViews.get(viewType - Integer.MIN_VALUE)));
            } else if (viewType < getFooterCount2() - 2147483638) {
                return new WrapperViewHolder(ViewUtils.detachFromParent(footerViews.get(viewType + 2147483638)));
            }
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        int getHeaderCount2() {
            return headerViews.size();
        }

        int getFooterCount2() {
            return footerViews.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Header and footer holders are never bound; only data positions are shifted and
            // passed on.
            int headersOffset = getHeaderCount2();

            if (position >= headersOffset) {
                int adjPosition = position - headersOffset;
                int adapterCount = getWrappedCount();
                if (adjPosition < adapterCount) {
                    wrappedAdapter.onBindViewHolder(viewHolder, adjPosition);
                }
            }
        }


        void removeFooterView(View view) {
            if (footerViews.contains(view)) {
                if (wrappedAdapter != null) {
                    // The position is computed while the view is still in the list, because
                    // indexOf would give -1 after removal. Example: 2 headers, 5 items and footer
                    // index 1 remove position 8.
                    notifyItemRangeRemoved(getHeaderCount2() + wrappedAdapter.getItemCount() + footerViews.indexOf(view), 1);
                }
                this.footerViews.remove(view);
                return;
            }

            LOG.warn("view can't find in footers", new String[0]);
        }

        void setWrappedAdapter(Adapter adapter) {
            if (wrappedAdapter != adapter) {
                if (wrappedAdapter != null) {
                    // The observer moves from the old adapter to the new one, so only the current
                    // adapter drives this wrapper.
                    wrappedAdapter.unregisterAdapterDataObserver(dataObserver);
                }
                wrappedAdapter = adapter;
                Class adapterClass = wrappedAdapter.getClass();
                if (!typeOffsets.containsKey(adapterClass)) {
                    registerItemType(adapterClass);
                }
                wrappedAdapter.registerAdapterDataObserver(dataObserver);
            }
        }

        void addFooterViews(View... footers) {
            this.footerViews.addAll(Arrays.asList(footers));
            notifyDataSetChanged();
        }


        void addHeaderViews(View... headers) {

            this.headerViews.addAll(Arrays.asList(headers));
            notifyDataSetChanged();
        }


        private class WrapperViewHolder extends ViewHolder {

            private WrapperViewHolder(View itemView) {
                super(itemView);
            }

        }

        private WrapperAdapter(Adapter adapter) {
            setWrappedAdapter(adapter);
        }
    }

    private final class WrapperStaggeredLayoutManager extends StaggeredGridLayoutManager {

        private WrapperStaggeredLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
            // 0 is StaggeredGridLayoutManager.GAP_HANDLING_NONE, so the layout manager does not
            // move items to close gaps on its own.
            setGapStrategy(0);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            // Smooth scrolls go through SpeedScroller, so scrollFactor applies to them.
            SpeedScroller smoothScroller = new SpeedScroller(recyclerView.getContext());

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);

        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            if (positionProvider != null) {
                return positionProvider.computeScrollVectorForPosition(targetPosition);
            }
            return super.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);

            // once idle at the start, reassign the spans to close gaps
            if (state == 0) {
                // State 0 is SCROLL_STATE_IDLE. The check calls this view's overridden canScroll
                // methods, so being at the start also covers the first visible header being fully
                // shown.
                Boolean validDrag = (orientation == 1 && !RecyclerViewWrapper.this.canScrollVertically(-1))
                        || (orientation == 0 && !RecyclerViewWrapper.this.canScrollHorizontally(-1));
                if (validDrag != null && validDrag) {
                    invalidateSpanAssignments();
                }
            }
        }
    }


    private final class WrapperGridLayoutManager extends GridLayoutManager {

        WrapperGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
            // The call goes through the override below, which wraps again, giving a
            // HeaderSpanSizeLookup around one whose delegate is null; both return the same spans.
            setSpanSizeLookup(new HeaderSpanSizeLookup(null));
        }

        /**
         * Starts vertical and non-reversed; updateLayoutManager applies the configured orientation
         * right after construction.
         */
        WrapperGridLayoutManager(RecyclerViewWrapper parent, Context context, int spanCount) {
            this(context, spanCount, 1, false);
        }

        @Override
        public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
            super.setSpanSizeLookup(new HeaderSpanSizeLookup(spanSizeLookup));
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

            SpeedScroller smoothScroller = new SpeedScroller(recyclerView.getContext());

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);

        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            if (positionProvider != null) {
                return positionProvider.computeScrollVectorForPosition(targetPosition);
            }
            return super.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }


    }

}
