/*
 * A final LinearLayout subclass whose constructor only forwards the context and XML attributes; it
 * holds an items list that starts empty.
 */
package com.quaneto.ui.custom.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class NavigationBar extends LinearLayout {

    private List<Object> items = new ArrayList<>();

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
