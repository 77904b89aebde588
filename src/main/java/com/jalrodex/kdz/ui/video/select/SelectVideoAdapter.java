/*
 * Recycler adapter that shows each MediaFile as a cover image with a formatted duration, filled
 * through the holder's bindItem. onBindItemAt logs an analytics event, cancels any pending
 * loading-dialog task and hands videos that are long enough to ActClipVideo.
 */
package com.jalrodex.kdz.ui.video.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.ui.video.clip.ActClipVideo;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.content.MediaFile;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.dialog.LoadingDialog;
import com.quaneto.ui.util.GlideLoader;

import java.io.Serializable;

public class SelectVideoAdapter extends BaseRecyclerAdapter<MediaFile, SelectVideoAdapter.VH> {

    private GlideLoader imageLoader;

    /**
     * Shows the loading dialog when run; onBindItemAt removes it from the host handler, so a
     * posted run that has not fired is dropped.
     */
    private final Runnable refreshTask = new Runnable()
    {
        public void run()
        {
            loadingView.show();
        }
    };;
    private LoadingDialog loadingView;

    SelectVideoAdapter(UiHost host) {
        super(host);
        this.imageLoader = GlideLoader.fromHost(host);
        loadingView = LoadingDialog.create(host);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_select_video;
    }


    @Override
    protected VH createHolder(View itemView, int viewType) {
        return new VH(itemView, host);
    }

    class VH extends BaseViewHolder<MediaFile> {

        @BindView(R.id.iv_cover)
        ImageView ivCover;
        @BindView(R.id.tv_duration)
        TextView tvDuration;

        VH(View itemView, final UiHost host) {
            super(itemView, host);
        }

        /**
         * Loads the cover from the file's uri and shows its duration as formatted by
         * TimeUtils.formatMillis.
         */
        private void bindItem() {
            imageLoader.loadPath(ivCover, getItem().getUri());
            tvDuration.setText(TimeUtils.formatMillis(getItem().getDuration(), 0));
        }
    }

    @Override
    protected void bindItemAt(VH holder, MediaFile item, int position) {
        super.bindItemAt(holder, item, position);
        holder.bindItem();
    }

    @Override
    protected void onBindItemAt(VH holder, MediaFile item, int position) {
        super.onBindItemAt(holder, item, position);
        AnalyticsKit.onEvent("home_UploadVideo_clickVideo", "在主页点击视频旁白_所有视频内的视频，每点击一个视频记一个事件", null);
        // Cancelled before the length check, so even a refused item stops a pending loading
        // dialog.
        host.getHandler().removeCallbacks(refreshTask);
        // Videos under 3000 ms are refused; the message goes to a toast and nothing is
        // opened.
        if(item.getDuration() < 3000){
            host.showToast("视频过短, 请选择时长大于3秒的视频");
            return;
        }
        // The MediaFile itself is passed as a Serializable under the key "id".
        host.startActivityWithParams(ActClipVideo.class, 0, null, new KeyValuePair<String, Serializable>("id", item));
    }
}
