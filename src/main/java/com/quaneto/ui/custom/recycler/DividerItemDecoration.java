/*
 * Item decoration for RecyclerViewWrapper lists that spaces items by dividerSize and paints a
 * divider drawable into that space. On every call, getItemOffsets resets the parent's padding from
 * a saved base rect, widened when load-more is enabled, and then sets per-item offsets from the
 * orientation and span position. onDrawOver paints the drawable over each child's decorated bounds
 * with the child itself clipped out, so only the offset area is filled. The parent must be a
 * RecyclerViewWrapper because the casts fail otherwise. The base padding is cached in paddingRect
 * and shared through a view tag.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.jalrodex.kdz.R;

final class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Theme attribute read for the default divider drawable.
   */
  private static final int[] DIVIDER_ATTRS = new int[]{
      android.R.attr.listDivider
  };
  private int dividerSize = 2;
  private Rect bounds = new Rect();
  private Rect clipRect = new Rect();
  /**
   * A left value of -1 means the base padding has not been captured yet; getItemOffsets fills it
   * once.
   */
  private Rect paddingRect = new Rect(-1,-1,-1,-1);
  private Drawable divider;
  /**
   * 1 means vertical and 0 horizontal, as the constructor comment states.
   */
  private int orientation;

  DividerItemDecoration(Context context, int orientation) {

    // 0: horizontal, 1: vertical
    if (orientation != 1
        && orientation != 0) {
      throw new IllegalArgumentException(
          "Argument orientation must be one of the LinearLayoutManager's fields."
      );
    }

    this.orientation = orientation;

    TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
    // Null when the theme defines no listDivider; onDrawOver then draws nothing, but the offsets
    // still apply.
    divider = a.getDrawable(0);
    a.recycle();

  }

  DividerItemDecoration(Context context, int orientation, int dividerWidth, int color) {
    this(context, orientation);
    dividerSize = dividerWidth;
    // Replaces the theme drawable with a solid color and uses the given width as the spacing.
    divider = new ColorDrawable(color);
  }

  /**
   * Returns 1 for any manager other than grid or staggered grid.
   */
  private int getSpanCount(RecyclerView view) {
    int spanCount = 1;
    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
    }
    return spanCount;
  }

  /**
   * Only a GridLayoutManager supplies values, and others report 0 and 0. spanSize holds the span
   * group index, that is the row.
   */
  private DividerItemDecoration.SpanInfo getSpanInfo(RecyclerView view, int position) {
    DividerItemDecoration.SpanInfo spanInfo = new DividerItemDecoration.SpanInfo();
    int spanSize = 0, spanIndex = 0;
    if (view.getLayoutManager() instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
      int spanCount = layoutManager.getSpanCount();
      spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
      spanSize = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
    }
    spanInfo.spanSize = spanSize;
    spanInfo.spanIndex = spanIndex;
    return spanInfo;
  }

  // rows tagged with one of these types get no item divider
  private boolean isSpecialView(View view) {
    // Boxed comparison with ==; Integer.valueOf returns cached instances for small values, so this
    // matches tags boxed the same way.
    return Integer.valueOf(2) == view.getTag()
        || Integer.valueOf(3) == view.getTag()
        || Integer.valueOf(1) == view.getTag()
        || Integer.valueOf(8) == view.getTag();
  }

  private boolean isSingleSpan(RecyclerViewWrapper view) {
    return 1 == getSpanCount(view);
  }

  /**
   * Grid uses span index 0; staggered grid estimates from the left edge lying within dividerSize
   * plus the left padding; other managers give false.
   */
  private boolean isFirstSpan(RecyclerViewWrapper view, View child) {
    int position = view.getChildViewHolder(child).getAdapterPosition();
    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
    SpanInfo spanInfo = getSpanInfo(view, position);
    if (layoutManager instanceof GridLayoutManager) {
      return spanInfo.spanIndex == 0;
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      return Math.abs(child.getLeft())
          <= dividerSize + view.getPaddingLeft();
    }
    return false;
  }

  /**
   * Mirror of isFirstSpan, using the last span index or the right edge against the width.
   */
  private boolean isLastSpan(RecyclerViewWrapper view, View child) {
    int position = view.getChildViewHolder(child).getAdapterPosition();
    RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
    SpanInfo spanInfo = getSpanInfo(view, position);
    if (layoutManager instanceof GridLayoutManager) {
      return spanInfo.spanIndex == ((GridLayoutManager) layoutManager).getSpanCount() - 1;
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      return Math.abs(child.getRight() - view.getWidth())
          <= dividerSize + view.getPaddingRight();
    }
    return false;
  }

  /**
   * Clipping with DIFFERENCE removes the child's own rect, so the drawable shows only in the
   * decoration space; reuses the shared bounds field.
   */
  private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
    RecyclerView.LayoutManager layoutManager = ((RecyclerViewWrapper) parent).getLayoutManager();
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      layoutManager.getDecoratedBoundsWithMargins(child, bounds);
      if (!bounds.isEmpty()) {
        final int saveCount = c.save();
        clipRect.set(child.getLeft(), child.getTop(),
            child.getRight(), child.getBottom());
        c.clipRect(clipRect, Region.Op.DIFFERENCE);
        divider.setBounds(bounds);
        divider.draw(c);
        c.restoreToCount(saveCount);
      }
    }
  }

  private void drawVerticalDividers(Canvas c, RecyclerView parent) {
    RecyclerViewWrapper wrapper = (RecyclerViewWrapper) parent;
    RecyclerView.LayoutManager layoutManager = wrapper.getLayoutManager();
    Rect bounds = new Rect();
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = parent.getChildAt(i);
      layoutManager.getDecoratedBoundsWithMargins(child, bounds);
      if (!bounds.isEmpty()) {
        final int saveCount = c.save();
        clipRect.set(child.getLeft(), child.getTop(),
            child.getRight(), child.getBottom());
        c.clipRect(clipRect, Region.Op.DIFFERENCE);
        divider.setBounds(bounds);
        divider.draw(c);
        c.restoreToCount(saveCount);
      }
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    RecyclerViewWrapper recyclerViewWrapper = (RecyclerViewWrapper) parent;
    // Non-null only for layout type 2, which halves the load-more padding and gives edge spans
    // half offsets on their outer side.
    Boolean void2Item = recyclerViewWrapper.getLayoutType() == 2 ? true : null;
    // The base padding is captured once, from the view tag when another decoration already stored
    // it, else from the current padding. The padding adjusted here is therefore never taken as the
    // base.
    if(paddingRect.left == -1){
      Rect tagRect = (Rect) recyclerViewWrapper.getTag(R.id.tag_recycler_padding_rect);
      if (tagRect != null) {
        paddingRect.set(tagRect);
      } else {
        paddingRect
            .set(recyclerViewWrapper.getPaddingLeft(), recyclerViewWrapper.getPaddingTop(),
                recyclerViewWrapper.getPaddingRight(), recyclerViewWrapper.getPaddingBottom());
        tagRect = paddingRect;
        recyclerViewWrapper.setTag(R.id.tag_recycler_padding_rect, tagRect);
      }
    }
    Object tag = recyclerViewWrapper.getTag();
    // While the tag holds this decoration, setOffsets leaves paddingRect alone; the previous tag
    // is restored afterwards.
    recyclerViewWrapper.setTag(this);
    if (recyclerViewWrapper.isLoadMoreEnabled()) {
      // Example: dividerSize 10 gives 10 pixels, or 5 for layout type 2, added to both sides
      // across the layout orientation.
      final int padding = void2Item == null ? dividerSize : dividerSize / 2;
      if (1 == recyclerViewWrapper.getLayoutOrientation()) {
        recyclerViewWrapper.setPadding(paddingRect.left + padding,
            paddingRect.top,
            paddingRect.right + padding,
            paddingRect.bottom);
      } else {
        recyclerViewWrapper.setPadding(paddingRect.left,
            paddingRect.top + padding,
            paddingRect.right,
            paddingRect.bottom + padding);
      }
    } else {
      // Without load-more the base padding is restored exactly.
      recyclerViewWrapper.setPadding(paddingRect.left, paddingRect.top, paddingRect.right,
          paddingRect.bottom);
    }
    recyclerViewWrapper.setTag(tag);

    if (orientation == 1) {
      if (isSpecialView(view)) {
        //特殊视图不添加分割线
      } else {
        if (isSingleSpan(recyclerViewWrapper)) {
          // Single span: left is dividerSize only with load-more enabled. Right is 0 only when the
          // wrapper orientation is non-zero and load-more is off; otherwise it is dividerSize.
          outRect.set(recyclerViewWrapper.isLoadMoreEnabled() ? dividerSize : 0, 0,
              recyclerViewWrapper.getOrientation() != 0
                  && !recyclerViewWrapper.isLoadMoreEnabled() ? 0 : dividerSize, 0);
        } else if (isFirstSpan(recyclerViewWrapper, view)) {
          // Example: dividerSize 10 gives left 0 (5 for type 2) and right 5, so two neighbouring
          // halves add up to one full divider.
          outRect.set(void2Item == null ? 0 : dividerSize / 2, 0,
              dividerSize / 2, 0);
        } else if (isLastSpan(recyclerViewWrapper, view)) {
          outRect.set(dividerSize / 2, 0, void2Item == null ? 0 : dividerSize / 2, 0);
        } else {
          outRect.set(dividerSize / 2, 0, dividerSize / 2, 0);
        }
      }
    } else {
      if (isSpecialView(view)) {
        // Special rows get no offset unless header and footer dividers are enabled or the view is
        // the last header, which falls through to a bottom offset.
        if (!recyclerViewWrapper.isHeaderFooterDivider() && !recyclerViewWrapper
            .isLastHeader(view)) {
          return;
        }
      } else if (isSingleSpan(recyclerViewWrapper)) {
        // Linear horizontal layout: a bottom divider, plus a left one when load-more is enabled.
        outRect.set(recyclerViewWrapper.isLoadMoreEnabled() ? dividerSize : 0, 0, 0, dividerSize);
        return;
      } else if (isFirstSpan(recyclerViewWrapper, view) || isLastSpan(recyclerViewWrapper, view)) {
        //横向时grid每一列item都有底边
      }
      outRect.set(0, 0, 0, dividerSize);
    }
  }

  /**
   * Updates the base padding only when the view's tag is not a DividerItemDecoration, so it has no
   * effect while getItemOffsets is setting the padding.
   */
  void setOffsets(RecyclerViewWrapper wrapper, int left, int top, int right,
      int bottom) {
    if (!(wrapper.getTag() instanceof DividerItemDecoration)) {
      paddingRect.set(left, top, right, bottom);
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
    if (divider == null) {
      return;
    }
    if (orientation == 1) {
      drawVerticalDividers(c, parent);
    } else {
      drawHorizontalDividers(c, parent);
    }
  }

  private class SpanInfo {

    private int spanSize;
    private int spanIndex;
  }
}
