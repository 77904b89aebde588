/*
 * Binds a MusicDetailAdapter.VH row holder to its item views: two cover images, the clip and
 * confirm text views, and the duration, name and singer labels. The clip and confirm views are
 * stored in holder fields and also get debounced listeners that call showClipDialog and
 * jumpPreview. The binding keeps those two views so unbind can detach the listeners after nulling
 * every holder field. A repeated unbind throws.
 */
package com.jalrodex.kdz.ui.music;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrodex.kdz.R;
import com.quaneto.ui.custom.RoundCornerImageView;

public class MusicDetailAdapter$VH_ViewBinding implements Unbinder {
    private MusicDetailAdapter.VH holder;
    private View clipView;
    private View confirmView;

    public MusicDetailAdapter$VH_ViewBinding(final MusicDetailAdapter.VH holder, View source) {
        this.holder = holder;

        holder.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", RoundCornerImageView.class);
        holder.ivCoverOpera = Utils.findRequiredViewAsType(source, R.id.iv_cover_opera, "field 'ivCoverOpera'", ImageView.class);
        // This view is both a field and a click target, so it is found once as a plain View and
        // then cast to TextView; the description string names both uses.
        View clipSource = Utils.findRequiredView(source, R.id.tv_clip, "field 'tvClip' and method 'showClipDialog'");

        clipView = clipSource;
        holder.tvClip = Utils.castView(clipSource, R.id.tv_clip, "field 'tvClip'", TextView.class);
        clipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View pass) {
                holder.showClipDialog();
            }
        });

        View confirmSource;
        confirmSource = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'jumpPreview'");
        confirmView = confirmSource;
        holder.tvConfirm = Utils.castView(confirmSource, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
        // Debouncing keeps a rapid double tap from starting two downloads through jumpPreview.
        confirmView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View pass) {
                holder.jumpPreview();
            }
        });

        holder.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
        holder.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        holder.tvSinger = Utils.findRequiredViewAsType(source, R.id.tv_singer, "field 'tvSinger'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicDetailAdapter.VH holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing holder first is what makes a second unbind reach the exception above.
        this.holder = null;

        holder.ivCover = null;
        holder.ivCoverOpera = null;
        holder.tvClip = null;
        holder.tvConfirm = null;
        holder.tvDuration = null;
        holder.tvName = null;
        holder.tvSinger = null;

        // Listeners are removed so the row views no longer call back into a holder whose fields
        // are now null.
        clipView.setOnClickListener(null);
        clipView = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
