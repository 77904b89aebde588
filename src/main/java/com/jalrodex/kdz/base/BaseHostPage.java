/*
 * Base for host-backed page views built on ButterKnifeView. Both constructors hand the UiHost, and
 * the optional hint, to the superclass, and logEvent sends an analytics event to AnalyticsKit.
 */
package com.jalrodex.kdz.base;

import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.motion.Throttle;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.base.binding.ButterKnifeView;

public abstract class BaseHostPage extends ButterKnifeView {

    private Throttle motionDetector = new Throttle();

    public BaseHostPage(UiHost host) {
        super(host);
    }

    public BaseHostPage(UiHost host, String hint) {
        super(host, hint);
    }


    protected void logEvent(String category, String action, String label) {
        AnalyticsKit.onEvent(category, action, label);
    }
}
