/*
 * Shows the stored edit-history records in a list, and shows an empty view instead when there are
 * none. initData builds the adapter, sizes the close icon and hooks back presses, then applies
 * visibility while the record list is still empty. Each dispatchResume re-reads all records from
 * EditHistoryDao and applies visibility again, so records changed elsewhere show up when the
 * screen returns.
 */
package com.jalrodex.kdz.ui.history;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.db.EditHistoryDao;
import com.jalrodex.kdz.model.AudioFile;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.bar.TitleBar;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class ActEditHistory extends BaseActivity {

    @BindView(R.id.title_bar)
    AppTitleBar titleBar;

    @BindView(R.id.rv_hst_videos)
    RecyclerViewWrapper rvVideos;

    @BindView(R.id.cl_empty_view)
    ConstraintLayout clEmptyView;

    private EditHistoryAdapter adapter;

    private EditHistoryDao recordStore;

    private List<AudioFile> records = new ArrayList<>();

    @Override
    protected void initData(Bundle icicle) {
        super.initData(icicle);
        adapter = new EditHistoryAdapter(this);
        rvVideos.setAdapter(adapter);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_close);
        if (drawable != null) {
            // The icon becomes a square whose side is the back label's text size, truncated to
            // int. setCompoundDrawables draws with the bounds the drawable already has, so
            // setBounds must come first.
            int size = (int) titleBar.getBack().getTextSize();
            drawable.setBounds(0, 0, size, size);
            titleBar.getBack().setCompoundDrawables(drawable, null, null, null);
        }
        titleBar.setCallback(new TitleBar.TitleBarCallback() {
            @Override
            public boolean onBackPressed3() {
                // Logs the cancel event, then returns the default back handling's result
                // unchanged.
                ActEditHistory.this.logEvent("UploadVideo_CancelSelect", "用户在选择历史编辑页选择取消", null);
                return super.onBackPressed3();
            }
        });
        applyTheme();
    }

    @Override
    protected void initAndLoad(Bundle icicle) {
        super.initAndLoad(icicle);
        applyColors(2, 512);
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_edit_history;
    }

    private void applyTheme() {
        // With no records, only visibility changes. The adapter keeps whatever items it was given
        // last.
        if (records.size() > 0) {
            rvVideos.setVisibility(View.VISIBLE);
            clEmptyView.setVisibility(View.GONE);

            adapter.setItems(records);

        } else {
            rvVideos.setVisibility(View.GONE);
            clEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void dispatchResume() {
        super.dispatchResume();
        // The DAO and the full record list are fetched again on every resume.
        recordStore = EditHistoryDao.getInstance(this);
        records = recordStore.queryAll();
        applyTheme();
    }
}
