/*
 * Single-choice list of styles that starts with the default style at position 0, already checked.
 * A tap on an unchecked item checks it when the style is free or the user is VIP, and otherwise
 * goes to the VIP check. Checking goes through the accept hook into onStyleSelected. That method
 * hands the style to the callback at once for the default style or a plain color, and otherwise
 * only after its background image has finished downloading into the texture directory. The
 * initialSelection flag makes the first accept call after construction return without reporting
 * anything.
 */
package com.jalrodex.kdz.ui.preview;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.model.MStyle;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.util.AccountKit;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.hash.UrlUtils;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.container.SuperFrameLayout;
import com.quaneto.ui.custom.recycler.CheckMode;
import com.quaneto.ui.custom.recycler.CheckableViewHolder;
import com.quaneto.ui.util.GlideLoader;

import java.io.File;
import java.util.List;

public class PreviewStyleAdapter extends BaseRecyclerAdapter {

    private DataCallback<MStyle> styleCallback;
    /**
     * 是否是初始化选择
     */
    private boolean initialSelection;
    /**
     * Download target for background images, a texture folder under the app's external files
     * directory.
     */
    private File textureDir;

    public PreviewStyleAdapter(UiHost host, DataCallback<MStyle> callback) {
        super(host);
        this.textureDir = new File(context.getExternalFilesDir(""), "texture");
        styleCallback = callback;
        super.setCheckMode(CheckMode.Single, 1);
        initialSelection = true;
        appendItem(MStyle.DEFAULT_STYLE);
        checkPosition(0);
    }

    @Override
    protected void bindItemAt(CheckableViewHolder viewHolder, Object item, int position) {
        bindStyle(((ViewHolder) viewHolder), (MStyle) item, position);
    }


    @Override
    public boolean accept(Object item, int position, boolean selected) {
        return onStyleSelected(((MStyle) item), position, selected);
    }

    /**
     * Returns true on every path; the callback is reached only for a selection event of a non-null
     * style, and never on the first call after construction.
     */
    public boolean onStyleSelected(final MStyle style, final int position, boolean selected) {
        super.accept(style, position, selected);
        if (initialSelection) {
            initialSelection = false;
            return true;
        }
        if (!selected || style == null) {
            return true;
        }
        // A style without an id is treated as the default style; bindStyle handles the same case
        // by drawing the default icon.
        if (TextUtils.isEmpty(style.id)) {
            styleCallback.onComplete(style);
            logger.error("choose the default style");
        } else if (!TextUtils.isEmpty(style.bgImage)) {
            // The file name is the MD5 text of the image URL plus .jpg, so a given URL always maps
            // to the same file; setPassIfAlreadyCompleted(false) makes okdownload fetch it again
            // even when that file is already complete.
            String name = UrlUtils.md5Text(style.bgImage, true) + ".jpg";
            new DownloadTask.Builder(style.bgImage, textureDir.getAbsolutePath(), name)
                    .setPassIfAlreadyCompleted(false)
                    .build()
                    .enqueue(new DownloadListener2() {

                        @Override
                        public void taskStart(DownloadTask task) {
                        }

                        @Override
                        public void taskEnd(DownloadTask task, EndCause cause, Exception info) {
                            // styleCallback is called only on COMPLETED. For any other end cause
                            // it is never called, and the toast is the only sign of the
                            // failure.
                            if(cause==EndCause.COMPLETED){
                                // The downloaded path is written into the MStyle instance itself
                                // before the callback, so that object carries it afterwards.
                                style.bgFilePath=task.getFile().getAbsolutePath();
                                styleCallback.onComplete(style);
                                logger.error("downAudio complete: path = "+style.bgFilePath);
                            }else{
                                host.showToast("下载失败");
                                logger.error("downAudio fail, info ==> "+info);
                            }
                        }
                    });
        } else {
            // A color-only style with no color gets opaque black, written into the style object so
            // later selections of it see the same value.
            if (TextUtils.isEmpty(style.bgColor)) {
                style.bgColor = "#FF000000";
            }
            styleCallback.onComplete(style);
        }
        return true;
    }

    protected void bindStyle(ViewHolder holder, MStyle style, int position) {
        super.bindItemAt(holder, style, position);
        if (TextUtils.isEmpty(style.id)) {
            holder.ivIcon.setImageResource(R.mipmap.icon_default_style);
        } else if (!TextUtils.isEmpty(style.imageUrl)) {
            GlideLoader.fromHost(host).loadPath(holder.ivIcon, style.imageUrl);
        } else {
            holder.ivIcon.setImageDrawable(null);
        }
        // Only the checked position gets the rounded stroke; other positions have their background
        // cleared because RecyclerView reuses holders across positions.
        if (isChecked(position)) {
            holder.flRoot.setBackgroundResource(R.drawable.shape_stroke_round_2);
        } else {
            holder.flRoot.setBackground(null);
        }
        // The lock shows only when the style needs VIP and the user is not VIP. Example: needVip 1
        // for a non-VIP user shows it, while needVip 0 hides it for everyone.
        holder.ivLock.setVisibility(style.needVip == 0 || NativeUser.getInstance().isVip() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected CheckableViewHolder createHolder(View view, int viewType) {
        return createStyleViewHolder(view, viewType);
    }

    protected ViewHolder createStyleViewHolder(View view, int position) {
        return new ViewHolder(view, host);
    }

    @Override
    protected void onBindItemAt(CheckableViewHolder viewHolder, Object item, int position) {
        onStyleClicked(((ViewHolder) viewHolder), (MStyle) item, position);
    }

    protected void onStyleClicked(ViewHolder holder, MStyle style, int position) {
        super.onBindItemAt(holder, style, position);
        List<Integer> indexList = getCheckedPositions();
        // Tapping the item that is already checked does nothing, not even the analytics event; an
        // empty checked list counts as a new choice.
        if (indexList.isEmpty() || position != indexList.get(0)) {
            // A locked style is not checked: AccountKit.checkVip is called instead and the current
            // selection stays, while the analytics event below still fires.
            if (style.needVip == 0 || NativeUser.getInstance().isVip()) {
                checkPosition(position);
            } else {
                AccountKit.checkVip(host);
            }
            AnalyticsKit.onEvent("style_ApplyStyle", "风格_点击一个风格", null);
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_preview_style;
    }


    /**
     * Its three view fields are filled and cleared by PreviewStyleAdapter$ViewHolder_ViewBinding.
     */
    class ViewHolder extends BaseViewHolder<MStyle> {

        @BindView(R.id.fl_root)
        SuperFrameLayout flRoot;
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.iv_lock)
        ImageView ivLock;

        ViewHolder(View contentView, UiHost host) {
            super(contentView, host);
        }
    }
}
