/*
 * A final DragBase over a plain View. createContentView enables both drag directions and reads the
 * orientation from attribute index 0 (0 means horizontal, anything else vertical), then returns
 * null so no content view is created.
 */
package com.quaneto.ui.custom.draglib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.kdz.R;

public final class DragView extends DragBase<View> {

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createContentView(Context context, AttributeSet attrs) {
        setMode(Mode.Both);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragView);
        Orientation orientation = typedArray.getInt(0, this.orientation.value) == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        setOrientation(orientation);
        typedArray.recycle();
        return null;
    }
}
