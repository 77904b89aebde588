package com.quaneto.ui.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout of the Super* family. Only CornerClipper names it (a type check); no layout or
 * code creates one, so it has nothing beyond RelativeLayout's inflation constructor.
 */
public class SuperRelativeLayout extends RelativeLayout {

    public SuperRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
