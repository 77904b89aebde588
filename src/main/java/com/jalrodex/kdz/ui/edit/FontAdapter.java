/*
 * Backs the font picker list: row 0 is a built-in DEFAULT entry and the remaining rows are remote
 * fonts delivered asynchronously by FontManager. A tap on a locked font by a user who isn't VIP
 * goes to the VIP check instead of selection; a free font that is neither on disk nor downloaded
 * starts an okdownload task from the row's Holder, and the check is refused until that task ends
 * and checks the row itself. indexTable maps font names to list positions, and progressTable maps
 * each font's file name (the MD5 text of its download URL) to 0 while downloading and 1 once
 * complete; binding, acceptance and the download listener all share both maps. A selectFont call
 * that arrives before the list exists is parked in cacheFontName and replayed when the list is
 * built.
 */
package com.jalrodex.kdz.ui.edit;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.jalrodex.kdz.App;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.hash.UrlUtils;
import com.quaneto.tools.workspace.FileWorkspace;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.container.SuperFrameLayout;
import com.quaneto.ui.custom.recycler.CheckMode;
import com.quaneto.ui.custom.recycler.CheckableViewHolder;
import com.quaneto.ui.util.GlideLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字体列表适配器
 */
class FontAdapter extends BaseRecyclerAdapter {

    /**
     * Font name to list position, filled by buildFontList; selectFont and the download completion
     * handler look positions up here, and a duplicate name keeps the last position put.
     */
    private final Map<String, Integer> indexTable;
    private FileWorkspace workspace;
    /**
     * Font name asked for by selectFont while the adapter had no items; buildFontList replays it
     * and selectFont then clears it.
     */
    private String cacheFontName;
    /**
     * Download state keyed by file name: 0 while a task runs, 1 after it completed; a failed task
     * removes its key so the next tap starts over.
     */
    Map<String, Integer> progressTable;
    private final GlideLoader glideLoader;
    /**
     * Absolute path of the fonts folder in the cache workspace; downloads are written here under
     * their MD5 file name, and binding probes the same paths.
     */
    private final String fontDir;


    FontAdapter(UiHost host) {
        super(host);
        this.indexTable = new HashMap<>();
        this.workspace = WorkspaceRegistry.get(CacheDirectories.class);
        this.progressTable = new HashMap<>();
        setCheckMode(CheckMode.Single, 1);
        // Items are installed only when this callback delivers the remote list, so until then the
        // adapter is empty and selectFont defers its request.
        FontManager.loadRemoteFonts(host.getContext(), new DataCallback<List<TypefaceInfo>>() {
            @Override
            public void onComplete(List<TypefaceInfo> list) {
                buildFontList(list);
            }
        });
        this.glideLoader = GlideLoader.fromHost(host);
        fontDir = workspace.getFile("fonts").getAbsolutePath();
    }

    /**
     * Builds DEFAULT followed by the remote fonts in their given order, recording each name's
     * index; remote [A, B] gives DEFAULT at 0, A at 1 and B at 2. A parked selectFont request is
     * replayed only after setItems, so its index lookup matches the new list.
     */
    private void buildFontList(List<TypefaceInfo> list) {
        List<TypefaceInfo> cs = new ArrayList<>();
        TypefaceInfo item = new TypefaceInfo("DEFAULT");
        cs.add(item);
        indexTable.put(item.name, cs.size() - 1);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            item = list.get(i);
            cs.add(item);
            indexTable.put(item.name, cs.size() - 1);
        }
        setItems(cs);
        if (!TextUtils.isEmpty(cacheFontName))
            selectFont(cacheFontName);
    }

    @Override
    protected CheckableViewHolder createHolder(View itemView, int viewType) {
        return new Holder(itemView, host);
    }

    @Override
    protected void bindItemAt(CheckableViewHolder holder, Object item, int position) {
        bindFontItem((Holder) holder, (TypefaceInfo) item, position);
    }

    /**
     * Chooses what the row shows: the default icon for row 0, otherwise the remote icon, a checked
     * outline and either a lock or the download overlay (ivfontBg plus tvFontSate). Unlocked fonts
     * first show the overlay, then hide it when progressTable holds 1 or the file already sits in
     * fontDir, label it as downloading when the state is 0, and leave it showing when no file
     * exists so the row reads as not yet downloaded.
     */
    protected void bindFontItem(Holder holder, TypefaceInfo typefaceInfo, int position) {
        // Row 0 is the DEFAULT entry from buildFontList; it skips the base binding and the checked
        // outline, then drops to the end, which hides the overlay.
        if (position == 0) {
            holder.ivIcon.setImageDrawable(App.getApp().getResources().getDrawable(R.mipmap.icon_default_font));
            holder.ivLock.setVisibility(View.GONE);
        } else {
            super.bindItemAt(holder, typefaceInfo, position);
            glideLoader.loadPath(holder.ivIcon, typefaceInfo.imageUrl);
            if (isChecked(position)) {
                holder.flRoot.setBackgroundResource(R.drawable.shape_stroke_round_2);
            } else {
                holder.flRoot.setBackground(null);
            }
            // Locked row: only the lock is shown, and control falls to the end, which hides the
            // download overlay.
            if (typefaceInfo.needVip != 0 && !NativeUser.getInstance().isVip()) {
                holder.ivLock.setVisibility(View.VISIBLE);
            } else {
                holder.ivLock.setVisibility(View.GONE);
                holder.ivfontBg.setVisibility(View.VISIBLE);
                holder.tvFontSate.setVisibility(View.VISIBLE);
                // Same name the download task gives its file, so the map key, the file on disk and
                // progressTable all agree.
                String fileName = UrlUtils.md5Text(typefaceInfo.downloadUrl, true);
                if (progressTable.containsKey(fileName)) {
                    if (progressTable.get(fileName) == 1) {
                        //下载完成
                        holder.ivfontBg.setVisibility(View.GONE);
                        holder.tvFontSate.setVisibility(View.GONE);
                    } else {
                        //下载中
                        holder.tvFontSate.setText("下载中");
                    }
                    // Returns early so the closing lines don't hide the overlay set up just above.
                    return;
                } else {

                    String font = fontDir + File.separator + fileName;
                    // A file left by an earlier session counts as downloaded; recording localPath
                    // lets acceptFont allow the check without a download.
                    if (FileUtils.pathsExist(font)) {
                        typefaceInfo.localPath = font;
                    } else {
                        //文件不存在
                        return;
                    }
                }
            }
        }
        // Reached for row 0, locked rows and fonts found on disk.
        holder.ivfontBg.setVisibility(View.GONE);
        holder.tvFontSate.setVisibility(View.GONE);
    }


    @Override
    public boolean accept(Object o, int position, boolean isCheck) {
        return acceptFont((TypefaceInfo) o, position, isCheck);
    }

    /**
     * Decides whether a check may go through: row 0, unchecking and fonts with localPath set are
     * allowed at once. A font with a progressTable entry is allowed too and gets its localPath
     * filled in when the entry is 1. Otherwise the visible holder starts a download and the check
     * is refused; taskEnd later checks the row once the file is complete.
     */
    public boolean acceptFont(TypefaceInfo item, int position, boolean isCheck) {
        if (position == 0) return true;
        super.accept(item, position, isCheck);
        if (isCheck) {
            // Null when the row isn't on screen; then no download starts and the check is still
            // refused.
            Holder holder = (Holder) findHolderByPosition(position);
            String fileName = UrlUtils.md5Text(item.downloadUrl, true);
            if (!TextUtils.isEmpty(item.localPath)) return true;
            if (progressTable.containsKey(fileName)) {
                if (progressTable.get(fileName) == 1) {
                    //下载完成了
                    item.localPath = fontDir + File.separator + fileName;
                }
                return true;
            }else {
                if(null!= holder) holder.downloadFont();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSelectionChanged(Object item, int position, boolean isChecked) {
        onFontSelectionChanged((TypefaceInfo) item, position, isChecked);
    }

    public void onFontSelectionChanged(TypefaceInfo item, int position, boolean isChecked) {
        super.onSelectionChanged(item, position, isChecked);
    }

    @Override
    protected void onBindItemAt(CheckableViewHolder holder, Object o, int position) {
        checkFontItem((Holder) holder, (TypefaceInfo) o, position);
    }

    /**
     * Runs after the base tap handling: a free font, or any font for a VIP user, is checked via
     * checkPosition, while a locked font for anyone else opens the VIP check instead.
     */
    protected void checkFontItem(Holder holder, TypefaceInfo item, int position) {
        super.onBindItemAt(holder, item, position);
        if (item.needVip == 0 || NativeUser.getInstance().isVip()) {
            checkPosition(position);
        } else {
            AccountKit.checkVip(host);
        }
    }

    /**
     * While isEmpty2 reports true the name is parked for buildFontList. Once items exist, an
     * unknown name is ignored, and the parked name is cleared in both cases.
     */
    void selectFont(String fontName) {
        if (isEmpty2()) {
            cacheFontName = fontName;
            return;
        }
        if (indexTable.containsKey(fontName))
            checkPosition(indexTable.get(fontName));
        cacheFontName = null;
    }

    @Override
    protected int getItemLayout(int type) {
        return R.layout.item_edit_font;
    }

    /**
     * Font row holder whose fields FontAdapter$Holder_ViewBinding fills; as an inner class its
     * download callbacks reach the adapter's fontDir, progressTable and indexTable.
     */
    class Holder extends BaseViewHolder<TypefaceInfo> {

        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.iv_lock)
        ImageView ivLock;
        @BindView(R.id.fl_root)
        SuperFrameLayout flRoot;
        @BindView(R.id.v_bg)
        View vBg;

        //下载状态
        @BindView(R.id.iv_font_bg)
        ImageView ivfontBg;
        /**
         * Label of the download overlay, written by bindFontItem and by the progress callback.
         */
        @BindView(R.id.tv_font_state)
        TextView tvFontSate;

        Holder(View itemView, UiHost host) {
            super(itemView, host);
        }

        /**
         * 下载字体
         */
        private void downloadFont() {
            // Position is read once; the progress callback looks up the holder at that position
            // anew, updating whichever row is shown there.
            int position = getItemPosition();
            TypefaceInfo info = (TypefaceInfo) FontAdapter.this.getItem(position);
            final String fileName = UrlUtils.md5Text(info.downloadUrl, true);

            String fileDir = fontDir;
            String url = info.downloadUrl;
            // Target file is fontDir plus the MD5 name, the path bindFontItem and acceptFont
            // probe.
            com.liulishuo.okdownload.DownloadTask task = new com.liulishuo.okdownload.DownloadTask.Builder(url, fileDir, fileName).build();
            // The font info rides on the task under tag -1 so taskEnd can recover its name without
            // the holder.
            task.addTag(-1, info);
            task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed(){
                private long totalLength;

                @Override
                public void taskStart(com.liulishuo.okdownload.DownloadTask task) {
                    // From here bindFontItem shows the downloading label, and a repeat tap passes
                    // acceptFont without starting a second task.
                    progressTable.put(task.getFilename(), 0);//0表示正在下载
                }

                @Override
                public void connectEnd(com.liulishuo.okdownload.DownloadTask task, int i, int responseCode, Map<String, List<String>> map) {
                }

                @Override
                public void infoReady(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint,
                        com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                    // Total size, known once the breakpoint info is ready; progress divides by it.
                    totalLength = info.getTotalLength();
                }

                @Override
                public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, com.liulishuo.okdownload.SpeedCalculator taskOffsetInfo) {
                    // For 300000 of 1200000 bytes this gives 25.0, shown truncated as 25%.
                    final float percent = currentOffset * 1.0f / totalLength * 100;
                    Holder holder = (Holder) findHolderByPosition(position);
                    if (holder != null) holder.tvFontSate.setText("已下载" + (int) percent + "%");
                }

                @Override
                public void blockEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info,
                        com.liulishuo.okdownload.SpeedCalculator blockOffsetInfo) {

                }

                @Override
                public void connectStart(com.liulishuo.okdownload.DownloadTask task, int blockIndex, Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void progressBlock(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentOffset,
                        com.liulishuo.okdownload.SpeedCalculator blockOffsetInfo) {

                }

                @Override
                public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause,
                        com.liulishuo.okdownload.SpeedCalculator taskOffsetInfo) {
                    // On completion the state becomes 1, the font's row is checked by name through
                    // indexTable, and the file is registered with FontManager under the font name.
                    if (cause == EndCause.COMPLETED) {
                        //下载完成,记录状态并选中对应字体
                        progressTable.put(task.getFilename(), 1);
                        TypefaceInfo fontinfo = (TypefaceInfo) task.getTag(-1);
                        checkPosition(indexTable.get(fontinfo.name));

                        FontManager.cacheTypeface(fontinfo.name, fontDir + File.separator + task.getFilename(), null);
                    } else {
                        // Any other end cause removes the entry, so binding and acceptFont treat
                        // the font as not downloaded and the next tap starts a fresh task.
                        host.showToast("资源下载失败");
                        progressTable.remove(task.getFilename());

                        if (realCause != null) {
                            logger.debug("down fail, info ==> " + realCause.getMessage());
                        }
                    }
                }
            });

            // Rebinds the tapped row; once taskStart has stored state 0, the row shows the
            // downloading label.
            FontAdapter.this.notifyItemChanged(position);
        }
    }
}
