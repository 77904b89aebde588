/*
 * Base pager adapter that works on the host's support fragment manager and keeps the host for
 * subclasses. Its items have to be Serializable.
 */
package com.jalrodex.kdz.base;

import android.support.v4.app.Fragment;

import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.pager.FragmentListPagerAdapter;

import java.io.Serializable;

public abstract class BasePagerAdapter<ITEM extends Serializable, Frag extends Fragment> extends FragmentListPagerAdapter<ITEM, Frag> {

    protected final UiHost host;

    public BasePagerAdapter(UiHost host) {
        super(host.getSupportFragmentManager());
        this.host = host;
    }


}
