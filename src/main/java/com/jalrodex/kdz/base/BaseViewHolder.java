/*
 * Base view holder that wraps an item view and keeps the UiHost it was given, so subclasses can
 * reach the hosting screen.
 */
package com.jalrodex.kdz.base;

import android.view.View;

import com.quaneto.tools.motion.Throttle;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.base.binding.ButterKnifeViewHolder;

public abstract class BaseViewHolder<ITEM> extends ButterKnifeViewHolder<ITEM> {

    private Throttle motionDetector = new Throttle();

    protected final UiHost host;

    public BaseViewHolder(View itemView, UiHost host) {
        super(itemView);
        this.host = host;
    }
}
