/*
 * RecyclerViewWrapper that caps its size along the scroll axis. onMeasure replaces the height spec
 * when orientation is 1, or the width spec otherwise, with AT_MOST maxSize, so the list follows
 * its content up to maxSize pixels. maxSize comes from the first styleable attribute or from
 * setMaxSize, which requests a new layout. Overscroll effects are turned off.
 */
package com.quaneto.ui.custom.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.kdz.R;

public class ExpandRecyclerView extends RecyclerViewWrapper {

  private int maxSize = 536870911;

  public ExpandRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandRecyclerView);
      maxSize = a.getDimensionPixelSize(0, maxSize);
      a.recycle();
    }
    setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    // 1: vertical
    if (1 == getOrientation()) {
      heightSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST);
    } else {
      widthSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.AT_MOST);
    }
    super.onMeasure(widthSpec, heightSpec);
  }

  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
    requestLayout();
  }
}
