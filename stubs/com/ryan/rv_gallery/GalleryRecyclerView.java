package com.ryan.rv_gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for RecyclerViewGallery's GalleryRecyclerView (com.ryan.rv_gallery): a horizontal
 * gallery that snaps one page at a time, lets the neighbouring pages show at the sides, scales
 * them down, and can page on by itself.
 */
public class GalleryRecyclerView extends RecyclerView {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int flingSpeed = Integer.MAX_VALUE;
    private int pageMargin;
    private float animFactor;
    private int animType;
    private boolean autoPlay;
    private int intervalTime;
    private int initPosition;
    private boolean setUp;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getItemCount() > 0) {
                smoothScrollToPosition((getScrolledPosition() + 1) % getAdapter().getItemCount());
            }
            postDelayed(this, intervalTime);
        }
    };

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(pageMargin / 2, 0, pageMargin / 2, 0);
            }
        });
    }

    /**
     * Caps the fling velocity, in pixels per second.
     */
    public GalleryRecyclerView k(int flingSpeed) {
        this.flingSpeed = flingSpeed;
        return this;
    }

    /**
     * Gap between pages and width of each neighbouring page left in view, both in dp.
     */
    public GalleryRecyclerView k(int pageMarginDp, int visibleWidthDp) {
        float density = getResources().getDisplayMetrics().density;
        pageMargin = (int) (pageMarginDp * density);
        int side = (int) (visibleWidthDp * density) + pageMargin;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        invalidateItemDecorations();
        return this;
    }

    /**
     * How much smaller a page one page-width away from the centre is drawn, 0.1 being 10%.
     */
    public GalleryRecyclerView a(float animFactor) {
        this.animFactor = animFactor;
        return this;
    }

    /**
     * 0 scales the pages by their distance from the centre; any other type leaves them as they are.
     */
    public GalleryRecyclerView l(int animType) {
        this.animType = animType;
        return this;
    }

    public GalleryRecyclerView d(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Time between pages when playing by itself, in ms.
     */
    public GalleryRecyclerView m(int intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    /**
     * Page shown by the first z().
     */
    public GalleryRecyclerView n(int initPosition) {
        this.initPosition = initPosition;
        return this;
    }

    /**
     * Applies the settings: the first call moves to the initial page, and every call restarts
     * the auto play when it is on.
     */
    public void z() {
        if (!setUp) {
            setUp = true;
            scrollToPosition(initPosition);
        }
        removeCallbacks(autoPlayTask);
        if (autoPlay) {
            postDelayed(autoPlayTask, intervalTime);
        }
    }

    /**
     * Adapter position of the page snapped to the centre, or -1 when there is none.
     */
    public int getScrolledPosition() {
        View view = snapHelper.findSnapView(getLayoutManager());
        return view == null ? -1 : getChildAdapterPosition(view);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(Math.max(-flingSpeed, Math.min(velocityX, flingSpeed)), velocityY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scalePages();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scalePages();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    private void scalePages() {
        if (animType != 0) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            float scale = 1f - animFactor * Math.min(1f, distance / Math.max(1, child.getWidth()));
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
