/*
 * Connects the views of ActClipVideo's layout to its fields and click handlers, and undoes that in
 * unbind. The constructor looks up each view by id and assigns it to the activity, wiring the
 * cancel and next views to cancel() and next() through debouncing listeners. It keeps those two
 * views so unbind can detach their listeners, and unbind nulls every field and may run only once.
 */
package com.jalrodex.kdz.ui.video.clip;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipSeekBar;
import com.quaneto.ui.custom.player.ExoPlayerView;

public class ActClipVideo_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks that the bindings were already
     * released.
     */
    private ActClipVideo target;

    private View cancelView;
    private View nextView;

    public ActClipVideo_ViewBinding(ActClipVideo activity, View content) {
        this.target = activity;

        // Required lookups throw if the id is absent or the view has another type, naming the
        // field in the message.
        activity.clRoot = Utils.findRequiredViewAsType(content, R.id.cl_root, "field 'clRoot'", ConstraintLayout.class);
        activity.clipSeekBar = Utils.findRequiredViewAsType(content, R.id.clip_seek_bar, "field 'clipSeekBar'", ClipSeekBar.class);
        activity.ivPlay = Utils.findRequiredViewAsType(content, R.id.iv_play, "field 'ivPlay'", ImageView.class);
        activity.llTextHint = Utils.findRequiredViewAsType(content, R.id.ll_text_hint, "field 'llTextHint'", LinearLayout.class);
        View view = Utils.findRequiredView(content, R.id.tv_cancel, "field 'tvCancel' and method 'cancel'");
        activity.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        cancelView = view;
        // Butter Knife's debouncing listener ignores further clicks until the main thread has
        // handled the first, so a double tap does not run cancel or next twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.cancel();
            }
        });
        activity.tvCurrTime = Utils.findRequiredViewAsType(content, R.id.tv_curr_time, "field 'tvCurrTime'", TextView.class);
        view = Utils.findRequiredView(content, R.id.tv_next, "field 'tvNext' and method 'next'");
        activity.tvNext = Utils.castView(view, R.id.tv_next, "field 'tvNext'", TextView.class);
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.next();
            }
        });
        activity.tvOffsetTime = Utils.findRequiredViewAsType(content, R.id.tv_offset_time, "field 'tvOffsetTime'", TextView.class);
        activity.tvSelectedDuration = Utils.findRequiredViewAsType(content, R.id.tv_selected_duration, "field 'tvSelectedDuration'", TextView.class);
        activity.tvSelectedTime = Utils.findRequiredViewAsType(content, R.id.tv_selected_time, "field 'tvSelectedTime'", TextView.class);
        activity.vProgressIndicator = Utils.findRequiredView(content, R.id.v_video_progress_indicator, "field 'vProgressIndicator'");
        activity.videoPlayer = Utils.findRequiredViewAsType(content, R.id.video_player, "field 'videoPlayer'", ExoPlayerView.class);
    }

    @Override
    public void unbind() {
        ActClipVideo activity = this.target;
        if (activity == null) {
            // A second unbind fails instead of quietly nulling fields of an already released
            // activity.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        activity.clRoot = null;
        activity.clipSeekBar = null;
        activity.ivPlay = null;
        activity.llTextHint = null;
        activity.tvCancel = null;
        activity.tvCurrTime = null;
        activity.tvNext = null;
        activity.tvOffsetTime = null;
        activity.tvSelectedDuration = null;
        activity.tvSelectedTime = null;
        activity.vProgressIndicator = null;
        activity.videoPlayer = null;
        // Detaches the click listeners so these views stop referring to the activity through them.
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;
        this.nextView.setOnClickListener(null);
        this.nextView = null;
    }
}
