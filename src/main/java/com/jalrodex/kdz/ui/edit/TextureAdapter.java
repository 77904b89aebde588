/*
 * Lists text textures for single selection, where a texture can be picked only once its image file
 * is in the "textures" cache directory. accept is the gate: it names the file from imageUrl using
 * UrlUtils.md5Text, accepts with imagePath set once downloadStates marks the file as done, and
 * otherwise starts an OkDownload task tagged with the texture. The download listener records
 * progress in downloadStates and, once finished, retries the selection. bindItemAt shows a lock on
 * VIP-only items for users without VIP and an overlay on items still downloading.
 */
package com.jalrodex.kdz.ui.edit;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.jalrodex.kdz.App;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.model.MTextTexture;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.tools.hash.UrlUtils;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.container.SuperFrameLayout;
import com.quaneto.ui.custom.recycler.CheckMode;
import com.quaneto.ui.util.GlideLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Texture picker list. Position 0 always holds a blank entry shown as the import icon, and
 * bindItemAt and accept special-case it, so real textures must come after it.
 */
class TextureAdapter extends BaseRecyclerAdapter<MTextTexture, TextureAdapter.Holder> {
    // file name -> 0 while downloading, 1 once downloaded
    Map<String, Integer> downloadStates = new HashMap<>();
    /**
     * Glide-based loader tied to the host, used for the icons.
     */
    private GlideLoader imageLoader;
    /**
     * Cache workspace; downloaded images go into its "textures" directory.
     */
    private FileWorkspace storage = WorkspaceRegistry.get(CacheDirectories.class);
    /**
     * Tracks texture downloads in downloadStates, keyed by the same file name that accept
     * derives from imageUrl.
     */
    private DownloadListener downloadListener = new DownloadListener2() {
        @Override
        public void taskStart(DownloadTask task) {
            // State 0 makes bindItemAt show the vBg overlay for this item while it downloads.
            downloadStates.put(task.getFilename(), 0);
            // The texture stored under tag -1 in accept identifies the row to refresh.
            notifyItemChanged(indexOfItem((MTextTexture) task.getTag(-1)));
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception e) {
            if (cause == EndCause.COMPLETED) {
                // State 1 lets accept fill in imagePath when checkIndexOf runs this texture
                // through it again.
                downloadStates.put(task.getFilename(), 1);
                checkIndexOf((MTextTexture) task.getTag(-1));
            } else {
                host.showToast("资源下载失败");
                // Dropping the entry on failure lets the next accept start a fresh download.
                downloadStates.remove(task.getFilename());
                if (e != null) {
                    logger.debug("down fail, info ==> " + e.getMessage());
                }
            }
        }
    };

    TextureAdapter(UiHost host) {
        super(host);
        // Only one texture can be checked at a time.
        setCheckMode(CheckMode.Single, 1);
        MTextTexture blank = new MTextTexture("");
        appendItem(blank);
        imageLoader = GlideLoader.fromHost(host);
    }

    @Override
    protected TextureAdapter.Holder createHolder(View convertView, int viewType) {
        return new Holder(convertView, host);
    }

    void selectTexture(MTextTexture texture) {
        int index = indexOfItem(texture);
        if (index >= 0) {
            checkPosition(index);
        }
    }

    @Override
    protected void bindItemAt(TextureAdapter.Holder holder, MTextTexture material, int position) {
        if (position == 0) {
            holder.ivIcon.setImageDrawable(App.getApp().getResources().getDrawable(R.mipmap.icon_texture_import));
            holder.ivLock.setVisibility(View.GONE);
            return;
        }
        super.bindItemAt(holder, material, position);
        imageLoader.loadPath(holder.ivIcon, material.iconUrl);
        // The checked item gets the rounded stroke background, and every other item has it
        // cleared.
        if (isChecked(position)) {
            holder.flRoot.setBackgroundResource(R.drawable.shape_stroke_round_2);
        } else {
            holder.flRoot.setBackground(null);
        }
        // A texture is unlocked when it needs no VIP or the user is VIP; otherwise the lock is
        // shown and the overlay is hidden.
        if (material.needVip == 0 || NativeUser.getInstance().isVip()) {
            holder.ivLock.setVisibility(View.GONE);
            String fileName = UrlUtils.md5Text(material.imageUrl, true);
            // Checking containsKey before get avoids unboxing a null Integer.
            if (downloadStates.containsKey(fileName) && downloadStates.get(fileName) == 0) {
                holder.vBg.setVisibility(View.VISIBLE);
            } else {
                holder.vBg.setVisibility(View.GONE);
            }
        } else {
            holder.ivLock.setVisibility(View.VISIBLE);
            holder.vBg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindItemAt(TextureAdapter.Holder holder, MTextTexture material, int position) {
        super.onBindItemAt(holder, material, position);
        if (material.needVip == 0 || NativeUser.getInstance().isVip()) {
            checkPosition(position);
        } else {
            AccountKit.checkVip(host);
        }
    }


    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_edit_bg;
    }

    @Override
    public boolean accept(MTextTexture texture, int position, boolean checked) {
        if (position == 0) {
            return true;
        }
        super.accept(texture,position,checked);
        File storeDir = storage.getFile("textures");
        String baseDir = storeDir.getAbsolutePath();
        String fileName = UrlUtils.md5Text(texture.imageUrl, true);
        if (downloadStates.containsKey(fileName)) {
            // While the state is 0, the selection is refused until the download ends.
            if (downloadStates.get(fileName) == 1) {
                texture.imagePath = baseDir + File.separator + fileName;
                return true;
            }
            return false;
        }
        // The file is saved under the same directory and name that accept later writes into
        // imagePath.
        DownloadTask downloader = new DownloadTask.Builder(texture.imageUrl, baseDir, fileName).build();
        downloader.addTag(-1, texture);
        downloader.enqueue(downloadListener);
        return false;
    }

    class Holder extends BaseViewHolder<MTextTexture> {
        @BindView(R.id.fl_root)
        SuperFrameLayout flRoot;
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.iv_lock)
        ImageView ivLock;
        @BindView(R.id.v_bg)
        View vBg;

        Holder(View root, UiHost host) {
            super(root, host);
        }
    }
}
