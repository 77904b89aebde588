/*
 * Screen shown after a video is saved. At startup it copies the video into the gallery and shows a
 * saved tip. It also saves the edit project with its media files into a timestamped folder and
 * records that project in the edit history. The share button sends the saved video through
 * SocialKits only while that file exists, and canFinish sets RESULT_OK before the base class
 * decides whether to finish.
 */
package com.jalrodex.kdz.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.db.EditHistoryDao;
import com.jalrodex.kdz.model.AudioFile;
import com.jalrodex.kdz.ui.edit.TextBackground;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.main.ActMain;
import com.jalrodex.kdz.util.SocialKits;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.Platform;
import com.quaneto.tools.StorageVolumes;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.content.MediaFile;
import com.quaneto.ui.base.BaseApplication;
import com.quaneto.ui.custom.bar.AppTitleBar;
import com.quaneto.ui.custom.bar.TitleBar;

import java.io.File;

import third.social.ShareEntity;
import third.social.ShareError;

public class ActShare extends BaseActivity {

    @BindView(R.id.title_bar)
    AppTitleBar titleBar;
    @BindView(R.id.tv_tip_saveok)
    TextView tvTip;

    /**
     * Gallery path of the saved video, set in applyTheme and read by checkNetwork and share.
     */
    private String videoPath;

    private void dispatchPause() {
        tvTip.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the project's audio and, if present, its background texture image into
     * external/tzsp/<millis> and points tp at the copies. It then serializes tp to a file named
     * obj and returns that file's path. If the folder can't be created, it returns the folder path
     * itself and nothing is copied or written.
     */
    private String saveProject(final TextPackage tp) {
        final String path = StorageVolumes.getExternalStorage().getAbsolutePath()
                + File.separator + "tzsp" + File.separator + System.currentTimeMillis();
        if (!FileUtils.makeDirs(path)) return path;

        String np = path + File.separator + FileUtils.getFileName(tp.audioPath);
        FileUtils.copyFile(tp.audioPath, np);
        // Paths are rewritten before tp is written, so the saved object refers to the copies
        // rather than the originals.
        tp.audioPath = np;

        TextBackground background = tp.getStyle().getBackground();
        if (background != null && background.getTexture() != null) {
            np = path + File.separator + FileUtils.getFileName(background.getTexture().imagePath);
            FileUtils.copyFile(background.getTexture().imagePath, np);
            background.getTexture().imagePath = np;
        }

        String textFile = path + File.separator + "obj";
        MiscUtils.writeToFile(textFile, tp);

        return textFile;
    }

    private void applyTheme() {
        // A missing entity extra makes saveProject throw inside the try below, so no history row
        // is inserted.
        String userId = getIntent().getStringExtra("id");
        TextPackage tp = (TextPackage) getIntent().getSerializableExtra("entity");

        // videoPath must be set before checkNetwork or share read it.
        videoPath = SystemUtils.saveVideoToDcim(getContext(), "tanzi", userId, "小视频", true);

        // The tip is shown via post because this method may run off the main thread.
        post(this::dispatchPause);

        try {
            String textFile = saveProject(tp);

            // The history entry takes the gallery file's name, size and modification time and
            // links them to the saved project file.
            MediaFile mediaFile = new MediaFile(videoPath);

            EditHistoryDao.getInstance(getContext()).insert(new AudioFile(
                    FileUtils.getFileName(mediaFile.getName()),
                    mediaFile.getSize(), mediaFile.getModifyTime(), textFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        titleBar.setCallback(new TitleBar.TitleBarCallback() {
            @Override
            public void onOptionsClick() {
                super.onOptionsClick();
                BaseApplication.popActivity(ActMain.class);
            }

            @Override
            public boolean onBackPressed3() {
                // Leaving with back is logged as a cancel event before the default handling runs.
                logEvent("ActShare_cancel", "用户在保存视频后选择后退", null);
                return super.onBackPressed3();
            }
        });
        new Thread(this::applyTheme).run();
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);
        setColors(new int[]{getResources().getColor(R.color.app_major_color)});
    }

    @Override
    protected boolean canFinish(boolean fromBackPressed) {
        // RESULT_OK is set on every call, including ones from back presses.
        setResult(RESULT_OK);
        return super.canFinish(fromBackPressed);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_share;
    }

    @Override
    public boolean checkNetwork() {
        // Reports whether the saved video file exists, which share uses as its guard.
        return FileUtils.pathsExist(new String[]{videoPath});
    }

    @OnClick(R.id.tv_share_video)
    void share(View view) {
        if (!checkNetwork()) return;
        SocialKits.shareMore(this, ShareEntity.createVideo(videoPath), new SocialKits.ShareCallback() {
            @Override
            public void onCancel2(Platform platform) {
            }

            @Override
            public void onSuccess(Platform platform, ShareError error) {
            }

            @Override
            public void onFailure(Platform platform) {
            }
        });
    }
}
