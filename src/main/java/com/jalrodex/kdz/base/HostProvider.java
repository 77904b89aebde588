/*
 * Contract for objects that can supply the UiHost they run in.
 */
package com.jalrodex.kdz.base;

import com.quaneto.ui.base.UiHost;

public interface HostProvider {

    UiHost getUiHost();
}
