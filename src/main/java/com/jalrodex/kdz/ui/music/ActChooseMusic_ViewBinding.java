/*
 * Connects ActChooseMusic's annotated fields and its search click handler to views found under a
 * given root. The constructor fills tabCategory, titleBar and vpMusic, and routes taps on
 * tv_jump_search through a debouncing listener to clearSearchText. unbind reverses every
 * assignment and detaches that listener, and it may run only once.
 */
package com.jalrodex.kdz.ui.music;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.pager.PagerSlidingTabStrip;

public class ActChooseMusic_ViewBinding implements Unbinder {
    private ActChooseMusic target;
    /**
     * Kept so unbind can remove the click listener it installed.
     */
    private View jumpSearchView;

    public ActChooseMusic_ViewBinding(final ActChooseMusic target, View source) {
        this.target = target;

        target.tabCategory = Utils.findRequiredViewAsType(source, R.id.tab_category, "field 'tabCategory'", PagerSlidingTabStrip.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", AppTitleBar.class);
        target.vpMusic = Utils.findRequiredViewAsType(source, R.id.vp_music, "field 'vpMusic'", ViewPager.class);
        View view = Utils.findRequiredView(source, R.id.tv_jump_search, "method 'clearSearchText'");
        jumpSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View pass) {
                target.clearSearchText();
            }
        });
    }

    @Override
    public void unbind() {
        ActChooseMusic target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tabCategory = null;
        target.titleBar = null;
        target.vpMusic = null;
        jumpSearchView.setOnClickListener(null);
        jumpSearchView = null;
    }
}
