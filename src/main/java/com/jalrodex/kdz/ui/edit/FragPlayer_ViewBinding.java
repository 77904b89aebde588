/*
 * Looks up FragPlayer's three views in the inflated layout and assigns them to its fields. Clicks
 * on the play image are routed to toggle through a debouncing listener, and unbind reverses all of
 * it.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.checked.CheckImageView;

public class FragPlayer_ViewBinding implements Unbinder {
    private FragPlayer target;

    /**
     * Kept so unbind can still detach the click listener after the field is cleared.
     */
    private View clickView;

    public FragPlayer_ViewBinding(final FragPlayer target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks the view, so a layout change fails at bind time.
        view = Utils.findRequiredView(source, R.id.civ_play, "field 'civPlay' and method 'toggle'");
        target.civPlay = Utils.castView(view, R.id.civ_play, "field 'civPlay'", CheckImageView.class);
        clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggle();
            }
        });
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_progress, "field 'seekBar'", SeekBar.class);
        target.tvTimeline = Utils.findRequiredViewAsType(source, R.id.tv_timeline, "field 'tvTimeline'", TextView.class);
    }

    @Override
    public void unbind() {
        FragPlayer target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.civPlay = null;
        target.seekBar = null;
        target.tvTimeline = null;

        clickView.setOnClickListener(null);
        clickView = null;

    }
}
