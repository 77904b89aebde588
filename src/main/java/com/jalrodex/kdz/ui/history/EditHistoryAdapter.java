/*
 * Adapts AudioFile history records to rows, with one editMode flag shared by all rows. The flag
 * decides whether a row shows a delete label or an edit icon. When onRecycleItem is called, edit
 * mode turns on and every row redraws. The next onBindItemAt call turns edit mode off instead of
 * opening a preview. Otherwise that call reads the record's stored TextPackage and starts
 * ActPreview with it. Each row's holder deletes a record, removing its folder, DAO row and list
 * item, or renames it through a shared dialog.
 */
package com.jalrodex.kdz.ui.history;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.db.EditHistoryDao;
import com.jalrodex.kdz.model.AudioFile;
import com.jalrodex.kdz.ui.dialog.DialogHistoryEdit;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.preview.ActPreview;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.dialog.DialogChain;

import java.io.File;

class EditHistoryAdapter extends BaseRecyclerAdapter<AudioFile, EditHistoryAdapter.VH> {

    /**
     * Shared by every row and read by bindViews on each bind. Changing it only shows on screen
     * after notifyDataSetChanged.
     */
    private Boolean editMode = false;

    private DialogHistoryEdit editDialog;

    private EditHistoryDao recordStore;

    /**
     * Kept for starting the preview and showing toasts. createHolder passes the base class's host
     * instead.
     */
    private final UiHost host2;

    EditHistoryAdapter(UiHost host) {
        super(host);
        this.host2 = host;
        // One dialog serves every row. editRecord replaces its listener before each show.
        editDialog = new DialogHistoryEdit(host);
        recordStore = EditHistoryDao.getInstance(host.getContext());
    }

    @Override
    protected VH createHolder(View view, int type) {
        return new VH(view, host);
    }

    @Override
    protected void bindItemAt(VH holder, AudioFile record, int pos) {
        super.bindItemAt(holder, record, pos);
        // Row controls follow the current editMode, so flipping the flag and notifying redraws
        // every row in the new mode.
        holder.bindViews();
    }

    @Override
    protected void onBindItemAt(VH holder, AudioFile record, int pos) {
        super.onBindItemAt(holder, record, pos);
        // While in edit mode, this call only leaves edit mode and redraws. No preview is opened.
        if (editMode) {
            editMode = false;
            notifyDataSetChanged();
        } else {
            // Any exception from reading the package or starting the activity is swallowed, so a
            // broken record simply does nothing.
            try {
                Intent intent = new Intent(host2.getContext(), ActPreview.class);
                TextPackage tp = MiscUtils.readFromFile(record.getTpPath(), TextPackage.class);
                // Returning here also skips the analytics event at the end.
                if (tp == null) {
                    return;
                }
                // The preview receives the audio duration, the audio path as "id" and the whole
                // package as "entity".
                intent.putExtra("duration", MediaMetadataUtils.getDuration(tp.audioPath));
                intent.putExtra("id", tp.audioPath);
                intent.putExtra("entity", tp);

                host2.startIntent(intent, 0, null);
            } catch (Exception ignored) {
            }
        }
        AnalyticsKit.onEvent("home_UploadVideo_clickVideo", "编辑历史页面，点击编辑，每点击一个视频记一个事件", null);
    }

    @Override
    protected void onRecycleItem(VH holder, AudioFile record, int pos) {
        super.onRecycleItem(holder, record, pos);
        // Every row switches to showing its delete label on the redraw that follows.
        editMode = true;
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_history_video;
    }


    class VH extends BaseViewHolder<AudioFile> {
        @BindView(R.id.iv_hst_edit)
        ImageView ivEdit;
        @BindView(R.id.tv_hst_name)
        TextView tvName;
        @BindView(R.id.tv_hst_size)
        TextView tvSize;
        @BindView(R.id.tv_delete)
        TextView tvDelete;

        VH(View itemView, UiHost host) {
            super(itemView, host);
        }

        private void bindViews() {
            if (editMode) {
                tvDelete.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.GONE);
            } else {
                tvDelete.setVisibility(View.GONE);
                ivEdit.setVisibility(View.VISIBLE);
            }
            tvName.setText(getItem().getName());
            // The size line is a fixed label followed by the formatted file size.
            tvSize.setText("文件大小: " + FileUtils.formatSize(getItem().getSize()));
        }

        @OnClick(R.id.tv_delete)
        void deleteRecord() {
            // Deletion runs in order: the folder holding the record's TextPackage file goes to
            // FileUtils.deleteFileSize, then the DAO row is deleted, then the item leaves the
            // adapter.
            AudioFile record = getItem();
            tvDelete.setVisibility(View.GONE);
            File parent = new File(record.getTpPath()).getParentFile();
            FileUtils.deleteFileSize(parent);
            recordStore.delete(record);
            EditHistoryAdapter.this.removeItem(record);
        }

        @OnClick(R.id.iv_hst_edit)
        void editRecord() {
            // Final so the dialog listener can rename and save this same record.
            final AudioFile record = getItem();
            editDialog.setListener(new DialogChain() {
                @Override
                public void onShow(BaseDialog dialog) {
                    String name = editDialog.getName();
                    // Only names of 1 to 30 characters are saved. Any other length leaves the
                    // record unchanged and shows the message as a toast.
                    if (name.length() <= 30 && name.length() > 0) {
                        record.setName(name);
                        recordStore.update(record);
                        // If the record is no longer in the list, indexOfItem gives a negative
                        // index. In that case only the stored copy is updated.
                        int p = EditHistoryAdapter.this.indexOfItem(record);
                        if (p >= 0) {
                            EditHistoryAdapter.this.setItem(p, record);
                        }
                        EditHistoryAdapter.this.logger.error("----onItemClick -mDialogHistoryEdit yes-----");
                    } else {
                        host2.showToast("标题长度需在30字以内");
                    }
                }
            });
            editDialog.show();
            // The dialog's name field is set to the record's current name right after show.
            editDialog.setName(record.getName());
        }
    }
}
