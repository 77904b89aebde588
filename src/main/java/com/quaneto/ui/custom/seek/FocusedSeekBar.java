/*
 * An AppCompat seek bar whose isFocused always returns true, whatever focus the view really holds.
 */
package com.quaneto.ui.custom.seek;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

public class FocusedSeekBar extends AppCompatSeekBar{

    public FocusedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
