/*
 * Lists the device's videos for the user to pick from. On every resume applyTheme requests storage
 * write permission and, once it is granted, dispatchPause loads the videos through MediaLoader.
 * When the loaded list differs from the one held, resumeAll hands it to the adapter and switches
 * between the list and the empty view. On finish the first video's uri is returned as the "entity"
 * result.
 */
package com.jalrodex.kdz.ui.video.select;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.BindView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.util.MediaLoader;
import com.quaneto.tools.annotation.ScreenSize;
import com.quaneto.tools.content.MediaFile;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.ui.content.LocalPermissionManager;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.bar.TitleBar;
import com.quaneto.ui.custom.recycler.RecyclerViewWrapper;

import java.util.ArrayList;

@ScreenSize(height = R.anim.ui_bottom_out, width = R.anim.ui_bottom_in)
public class ActSelectVideo extends BaseActivity {

    private SelectVideoAdapter adapter;

    @BindView(R.id.cl_empty_view)
    ConstraintLayout clEmptyView;
    @BindView(R.id.rv_videos)
    RecyclerViewWrapper rvVideos;
    @BindView(R.id.title_bar)
    AppTitleBar titleBar;

    /**
     * Replaced wholesale whenever a load returns a different list.
     */
    private ArrayList<MediaFile> videos = new ArrayList<>();

    /**
     * Takes a non-null result only when it differs from the current list by ArrayList.equals,
     * element by element, so an unchanged reload leaves the adapter untouched.
     */
    private void dispatchPause() {
        MediaLoader.loadVideos(this, 3, 1800, new DataCallback<ArrayList<MediaFile>>() {


            @Override
            public void onComplete(final ArrayList<MediaFile> Entities) {
                if (null != Entities && !Entities.equals(videos)) {
                    videos = Entities;
                    resumeAll();
                }
            }

        });
    }

    /**
     * Shows the list and hands it to the adapter when it has entries; otherwise it hides the list
     * and shows the empty view.
     */
    private void resumeAll() {
        if (videos.size() > 0) {
            rvVideos.setVisibility(View.VISIBLE);
            clEmptyView.setVisibility(View.GONE);
            adapter.setItems(videos);
        } else {
            rvVideos.setVisibility(View.GONE);
            clEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading starts at once if permission is already granted, or from onGranted after the user
     * allows it, and only while storage write is held.
     */
    private void applyTheme() {
        boolean permissionGranted = LocalPermissionManager
                .requestPermissions(this, new LocalPermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted(LocalPermissionManager.Permission... permissions) {
                        if (LocalPermissionManager.hasPermissions(getContext(), LocalPermissionManager.Permission.StorageWrite)) {
                            dispatchPause();
                        }
                    }

                    @Override
                    public void onDenied(LocalPermissionManager.Permission... permissions) {
                        // Only the first denied permission is checked; the screen closes when its
                        // forbid flag is set.
                        if (permissions[0].forbid)
                            finishWithAnimation();
                    }
                }, LocalPermissionManager.Permission.StorageWrite);
        if (permissionGranted) {
            dispatchPause();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        adapter = new SelectVideoAdapter(this);
        rvVideos.setAdapter(adapter);
        // The close icon is sized to the back button's text size so it matches the label.
        Drawable dra = getResources().getDrawable(R.mipmap.icon_close);
        if (null != dra) {
            int size = (int) titleBar.getBack().getTextSize();
            dra.setBounds(0, 0, size, size);
            titleBar.getBack().setCompoundDrawables(dra, null, null, null);
        }
        titleBar.setCallback(new TitleBar.TitleBarCallback() {
            @Override
            public boolean onBackPressed3() {
                // Logs a cancel event before the default back handling runs.
                logEvent("UploadVideo_CancelSelect", "用户在选择上传视频时选择取消", null);
                return super.onBackPressed3();
            }
        });
        // Sets list and empty-view visibility for whatever list is held at this point.
        resumeAll();
    }

    @Override
    protected boolean canFinish(boolean homeClicked) {
        Intent intent = new Intent();
        intent.putExtra("entity", videos.isEmpty() ? "" : videos.get(0).getUri());
        setResult(Activity.RESULT_OK, intent);
        return super.canFinish(homeClicked);
    }

    @Override
    protected void dispatchResume() {
        super.dispatchResume();
        applyTheme();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        applyColors(0x02, 0x200);
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_video;
    }

}
