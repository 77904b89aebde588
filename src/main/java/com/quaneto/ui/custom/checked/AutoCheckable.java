/*
 * Checkable views whose clicks may toggle their own checked state.
 */
package com.quaneto.ui.custom.checked;

import android.widget.Checkable;

public interface AutoCheckable extends Checkable {

    int[] CHECKED_STATE = {android.R.attr.state_checked};

    void setAutoCheck(boolean autoCheck);

}
