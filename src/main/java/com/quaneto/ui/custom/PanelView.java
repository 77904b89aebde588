/*
 * Hosts a list of PanelItem objects inside one View and can lock its height to its width through
 * an aspect ratio read from XML. Measuring, drawing and touch are each forwarded to the items in
 * insertion order: onMeasure passes the final specs on, onDraw clips to the measured bounds, and
 * onTouchEvent stops at the first item that consumes the event.
 */
package com.quaneto.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.container.AspectRatio;

import java.util.ArrayList;
import java.util.List;

public class PanelView extends View {
    /**
     * Zero or less means no fixed ratio, and onMeasure then leaves the height spec alone.
     */
    private float  ratio   = 0.0f;
    protected List<PanelItem> items = new ArrayList<>();

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanelView);
        // Attribute index 0 selects the ratio: 1, 2 and 3 map to the three AspectRatio constants,
        // and any other value, including a missing attribute, gives no ratio.
        switch (typedArray.getInt(0, 0)) {
            case 1: {
                ratio = AspectRatio.Ratio_1x1.getRatio();
                break;
            }
            case 2: {
                ratio = AspectRatio.Ratio_4x3.getRatio();
                break;
            }
            case 3: {
                ratio = AspectRatio.Ratio_16x9.getRatio();
                break;
            }
            default: {
                ratio = 0;
            }
        }
        typedArray.recycle();
    }

    public void addItem(PanelItem item) {
        items.add(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Items draw in list order, so later items paint over earlier ones.
        for (PanelItem item : this.items) {
            item.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (0 < this.ratio) {
            // The height becomes the width divided by the ratio, as an exact spec: a ratio of 2
            // with a 600 px width gives a 300 px height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (PanelItem item : this.items) {
            if (item != null) {
                // Items are measured only once the view has a non-zero size, and they receive the
                // possibly replaced height spec.
                if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                    item.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (PanelItem item : this.items) {
            if (item.onTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface PanelItem {

        void measure(int widthMeasureSpec, int heightMeasureSpec);

        void draw(Canvas canvas);

        boolean onTouch(MotionEvent event);
    }
}
