/*
 * Binds ActFeedback's views and click handlers. The constructor looks up each required view by id,
 * stores it in the activity's field and wraps both click targets in debouncing listeners. unbind
 * reverses all of it. The description strings name the field or method and are used in the error
 * raised when a view is missing.
 */
package com.jalrodex.kdz.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.bar.TitleBar;

public class ActFeedback_ViewBinding implements Unbinder {

    private ActFeedback target;

    private View flContentView;
    private View submitView;

    public ActFeedback_ViewBinding(final ActFeedback target, View view) {
        this.target = target;

        target.etContactWay = Utils.findRequiredViewAsType(view, R.id.et_contact_way, "field 'etContactWay'", TextView.class);
        target.etContent = Utils.findRequiredViewAsType(view, R.id.et_content, "field 'etContent'", EditText.class);
        target.titleBar = Utils.findRequiredViewAsType(view, R.id.title_bar, "field 'titleBar'", TitleBar.class);
        target.tvCount = Utils.findRequiredViewAsType(view, R.id.tv_count_calc, "field 'tvCount'", TextView.class);

        flContentView = Utils.findRequiredView(view, R.id.cl_content, "method 'flContent'");
        // The debouncing listener drops clicks that arrive before its re-enable post runs, so a
        // fast double tap submits only once.
        flContentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.flContent();
            }
        });
        submitView = Utils.findRequiredView(view, R.id.tv_submit_fb, "method 'submit'");
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed through to submit.
                target.submit(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ActFeedback target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etContactWay = null;
        target.etContent = null;
        target.titleBar = null;
        target.tvCount = null;

        // Listeners are detached so these handlers no longer hold the activity.
        flContentView.setOnClickListener(null);
        flContentView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
