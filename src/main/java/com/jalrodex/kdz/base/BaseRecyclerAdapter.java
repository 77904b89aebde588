/*
 * Base recycler adapter that gives the host's activity to CheckableAdapter and keeps the host so
 * subclasses can reach it.
 */
package com.jalrodex.kdz.base;

import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.base.binding.ButterKnifeViewHolder;
import com.quaneto.ui.custom.recycler.CheckableAdapter;

public abstract class BaseRecyclerAdapter<ITEM, VH extends ButterKnifeViewHolder<ITEM>> extends CheckableAdapter<ITEM, VH> {

    protected final UiHost host;

    public BaseRecyclerAdapter(UiHost host) {
        super(host.getHostActivity());
        this.host = host;
    }
}
