package com.quaneto.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView base for the grids of this library; ExpandGridView builds on it.
 */
public class EnhanceGridView extends GridView {

    public EnhanceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
