/*
 * Shows a video preview of a TextPackage and lets the user restyle it, edit its text, change its
 * background music and export it. initData builds or receives the package from the launching
 * intent. It then sets up the title bar and icon buttons and creates the TextVideoPlayer and its
 * surface listener before the first prepare. Each change to the package follows one pattern: reset
 * the player, change textPackage, prepare it again. Export progress flows from the player into
 * onSaveProgress, which drives the progress dialog and opens the share screen on completion.
 * Results from the edit, music and share screens come back through onActivityResult.
 */
package com.jalrodex.kdz.ui.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.model.MStyle;
import com.jalrodex.kdz.model.NativeUser;
import com.jalrodex.kdz.ui.edit.ActSentenceEdit;
import com.jalrodex.kdz.ui.edit.IconView;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.jalrodex.kdz.ui.edit.TextStyle;
import com.jalrodex.kdz.ui.music.ActChooseMusic;
import com.jalrodex.kdz.ui.user.ActShare;
import com.jalrodex.kdz.util.AccountKit;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.data.KeyValuePair;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.custom.bar.TitleBar;
import com.quaneto.ui.custom.container.SurfaceContainer;
import com.quaneto.ui.custom.dialog.DialogChain;
import com.quaneto.ui.custom.dialog.MessageDialog;
import com.quaneto.ui.custom.dialog.ProgressDialog;
import com.quaneto.ui.custom.player.PlayState;
import com.quaneto.ui.custom.player.buffering.PlayerListener;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;

import third.asr.xunfei.RecognizeResult;
import third.asr.xunfei.ResultParser;

/**
 * 文件描述： 预览视频
 */
public class ActPreview extends BaseActivity implements AudioConfigDialog.Listener, DataCallback {

    @BindView(R.id.title_bar) TitleBar titleBar;
    @BindView(R.id.sc_player) SurfaceContainer scPlayer;
    @BindView(R.id.cl_watermark) ConstraintLayout clWatermark;
    @BindView(R.id.fl_picker) FrameLayout flPicker;

    @BindView(R.id.iv_preview_edit) IconView ivPreviewEdit;
    @BindView(R.id.iv_preview_exchange) IconView ivPreviewExchange;
    @BindView(R.id.iv_preview_music) IconView ivPreviewMusic;

    /**
     * Created in resumeAll. The lifecycle hooks below and onSurfaceDestroyed use it without a null
     * check, so it must exist once initData has run.
     */
    private TextVideoPlayer player;
    /**
     * The package being previewed. It is replaced wholesale by the editor's result and changed in
     * place for style and music changes.
     */
    private TextPackage textPackage;
    /**
     * Set in dispatchPauseHandlers just before pausing. onSurfaceAvailable reads it to choose
     * between resuming playback and a full re-prepare.
     */
    private boolean wasPlaying;

    /**
     * Created on the first export and reused by onSaveProgress and openShare.
     */
    private ProgressDialog                 saveDialog;
    /**
     * Built on the first music click and then kept, so its state survives reopening. requestMusic
     * results are applied only while it exists.
     */
    private AudioConfigDialog musicDialog;

    /**
     * Request codes for startIntent. Because they are final fields with constant initializers,
     * they can serve as case labels in onActivityResult.
     */
    private final int requestMusic = 2;
    private final int requestEdit=4;
    private final int requestShare=8;

    /**
     * Media length from the launching intent, 0 if the extra is absent. It is passed to the player
     * and, floored at 1, to the music chooser.
     */
    private long duration;
    /**
     * Last style applied by onStyleSelected. It is null until the first pick and is used to ignore
     * reselecting the same id.
     */
    private MStyle style;

    /**
     * Gives the title bar a save option with an icon and a callback that starts the export through
     * clearExitPending. It also gives the three bottom icons their size, color, bitmap and label.
     */
    private void dispatchPause() {
        titleBar.getOptions().setCompoundDrawablePadding(ViewUtils.percentToPx(this, 6f));
        titleBar.setOptions(ContextCompat.getDrawable(this, R.mipmap.icon_preview_download), "保存");
        titleBar.setCallback(new TitleBar.TitleBarCallback() {
            @Override
            public void onOptionsClick() {
                super.onOptionsClick();
                clearExitPending();
                logEvent("preview_GenerateAndSave","在视频预览界面，点击右上角保存按钮",null);
            }

            @Override
            public boolean onBackPressed3() {
                logEvent("preview_back","在视频预览界面，点击左上角返回按钮",null);
                return super.onBackPressed3();
            }
        });

        // Sizes are percentages converted with ViewUtils.percentToPx, so they follow the screen
        // size.
        int textSize = ViewUtils.percentToPx(getContext(), 12f);
        int iconSize = ViewUtils.percentToPx(getContext(), 23f);
        int padding = ViewUtils.percentToPx(getContext(), 2f);
        ivPreviewExchange.setTextSize(textSize);
        ivPreviewExchange.setTextColor(0xFFBBBAC2);
        ivPreviewExchange.setBitmapResource(R.mipmap.icon_preview_exchange, iconSize);
        ivPreviewExchange.setTextPadding(padding);
        ivPreviewExchange.setText("风格");
        ivPreviewEdit.setTextSize(textSize);
        ivPreviewEdit.setTextColor(0xFFBBBAC2);
        ivPreviewEdit.setBitmapResource(R.mipmap.icon_preview_edit, iconSize);
        ivPreviewEdit.setTextPadding(padding);
        ivPreviewEdit.setText("编辑");
        ivPreviewMusic.setTextSize(textSize);
        ivPreviewMusic.setTextColor(0xFFBBBAC2);
        ivPreviewMusic.setBitmapResource(R.mipmap.icon_preview_music, iconSize);
        ivPreviewMusic.setTextPadding(padding);
        ivPreviewMusic.setText("音乐");
    }

    /**
     * Hides the watermark for VIP users, then creates the player and wires it to the surface
     * container. The screen stays on between the player's start and pause callbacks.
     */
    private void resumeAll() {
        if (NativeUser.getInstance().isVip()) {
            clWatermark.setVisibility(View.GONE);
        }

        player = new TextVideoPlayer(this, getHandler(), duration);
        player.setPlayListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                super.onPrepared();
            }

            @Override
            public void onStart() {
                super.onStart();
                getDecorView().setKeepScreenOn(true);
            }

            @Override
            public void onPause() {
                super.onPause();
                getDecorView().setKeepScreenOn(false);
            }

            @Override
            public void onCompletion() {
                super.onCompletion();

            }
        });
        // The surface can be destroyed and recreated; the player is pointed at each new surface as
        // it arrives.
        scPlayer.setSurfaceListener(new SurfaceContainer.SurfaceListener() {
            @Override
            public void onSurfaceAvailable(View view, Surface surface, int w, int h) {
                if (player != null) {
                    logger.debug("onSurfaceAvailable -> player.setSurface " + surface);
                    player.setPreviewSurface(surface, w, h);
                    // Playback resumes only when the player is paused and was playing when
                    // dispatchPauseHandlers ran. Every other case resets and prepares textPackage
                    // again.
                    if (player.getState() == PlayState.PLAY_PAUSE && wasPlaying) {
                        player.play();
                    } else {
                        player.reset();
                        player.prepare(textPackage);
                    }
                }
            }

            @Override
            public boolean onSurfaceDestroyed(View view, Surface surface) {
                logger.debug("onSurfaceDestroy -> player.setSurface " + surface);
                // Stops the player and suspends its engine when the surface goes away;
                // onSurfaceAvailable rebuilds playback from this state.
                player.stop();
                player.suspendEngine();
                return false;
            }
        });
    }

    /**
     * Opens the style sheet with this activity as its callback; the chosen MStyle arrives in
     * onComplete.
     */
    @OnClick(R.id.iv_preview_exchange)
    void changeStyle() {
        DialogStyle.obtain(this,this).show();
        logEvent("preview_OpenStyleMenu","在视频预览界面，点击风格按钮",null);
    }

    /**
     * VIP users just hide the watermark. Everyone else is sent to AccountKit.checkVip, and the
     * watermark stays.
     */
    @OnClick(R.id.cl_watermark)
    void deleteWatermark() {
        if (NativeUser.getInstance().isVip()) {
            clWatermark.setVisibility(View.GONE);
        } else {
            AccountKit.checkVip(this);
            logEvent("preview_RemoveWatermark","在视频预览界面，点击水印的去除按钮",null);
        }
    }

    /**
     * Sends textPackage to ActSentenceEdit under "entity"; the edited copy returns in
     * onActivityResult as requestEdit.
     */
    @OnClick(R.id.iv_preview_edit)
    void goToEdit() {
        // In debuggable builds, the current package is also written to TextPackage.obj in the
        // external files dir before the editor opens.
        if(SystemUtils.isDebuggable()){
            final String path = new File(getExternalFilesDir(""),"TextPackage.obj").getAbsolutePath();
            MiscUtils.writeToFile(path, textPackage);
        }

        Intent intent = new Intent(getContext(), ActSentenceEdit.class);
        intent.putExtra("entity", textPackage);
        startIntent(intent,requestEdit,null);
        logEvent("preview_EnterWordEdit","在视频预览界面，点击编辑按钮",null);
    }

    @OnClick(R.id.iv_preview_music)
    void goToMusic() {
        if (musicDialog == null) {
            musicDialog = AudioConfigDialog.newInstance(this, this);
        }

        musicDialog.show();
        logEvent("preview_OpenMusicMenu","在视频预览界面，点击音乐按钮",null);
    }

    /**
     * Runs when the save option is tapped. It creates the progress dialog once, then starts the
     * player's export with onSaveProgress as the callback. Without a player it returns after the
     * dialog step.
     */
    private void clearExitPending() {
        if (saveDialog == null) {
            saveDialog = ProgressDialog.create(getHostActivity());
        }

        if (player == null) {
            return;
        }

        player.startExport((integer, f, s) -> onSaveProgress(integer, f,s));
    }

    /**
     * code: -1 failed, 0 saving, 1 finished
     */
    private void onSaveProgress(Integer code, Float progress,String output) {
        // On failure the dialog closes and a toast shows. While saving, the dialog is shown once
        // and updated, with output as the hint text when it is non-null. Codes other than -1, 0
        // and 1 are ignored.
        switch (code) {
            case -1:
                if (saveDialog.isShowing()) {
                    saveDialog.dismiss();
                }
                showToast("保存失败");
                return;
            case 0:
                if (!saveDialog.isShowing()) {
                    saveDialog.show();
                }

                saveDialog.setHint(output != null ? output : "正在保存到相册");
                saveDialog.setProgress(progress);
                return;
            case 1:
                break;
            default:
                return;
        }
        // On finish, the final progress is set and the share screen opens after a 300 ms delay.
        saveDialog.setProgress(progress);
        runDelayed(() -> openShare(output), 300);
    }

    /**
     * Closes the progress dialog and passes the export output (as "id") and the package to
     * ActShare. Its return makes onActivityResult re-prepare the player.
     */
    private void openShare(String output){

        if(saveDialog.isShowing()){
            saveDialog.dismiss();
        }

        Intent intent=new Intent(getContext(),ActShare.class);
        intent.putExtra("id",output);
        intent.putExtra("entity",textPackage);
        startIntent(intent,requestShare,null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_preview;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        long duration = getIntent().getLongExtra("duration", 0);
        String id = getIntent().getStringExtra("id");
        Serializable entity = getIntent().getSerializableExtra("entity");

        if (entity instanceof RecognizeResult) {
            RecognizeResult result = (RecognizeResult) entity;
            /*if result is null,just use debug info*/
            if (result == null) {
                logger.debug("recognizeResult == null, use debug info");
                WorkspaceRegistry.get(CacheDirectories.class).getFile("result.txt");
                // Debuggable builds only: parse the bundled result.json asset and take id and
                // duration from a fixed local audio file.
                if (SystemUtils.isDebuggable()) {
                    try {
                        result = ResultParser.parse(FileUtils.readAsset(this, "result.json"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (result != null) {
                        final String path = "/storage/emulated/0/1543909948213.m4a";
                        id = path;
                        duration = MediaMetadataUtils.getDuration(new File(path).getAbsolutePath());
                    }
                }
            }

            textPackage = new TextPackage(id, result);
            textPackage.setStyle(TextStyle.transformMStyle(MStyle.DEFAULT_STYLE));

        } else if (entity instanceof TextPackage) {
            textPackage = (TextPackage) entity;
        }

        // This debug logging reads textPackage.result, so textPackage must already be set here.
        if(SystemUtils.isDebuggable()) {
            logger.info("id:" + getIntent().getStringExtra("id"));
            logger.info(textPackage.result.getFormatPieces());
            logger.info("duration:" + duration);
        }

        // The local value is copied into the field before resumeAll, which hands it to the player.
        this.duration = duration;
        dispatchPause();
        resumeAll();

        player.prepare(textPackage);
    }

    @Override
    protected void initAndLoad(Bundle savedInstanceState) {
        super.initAndLoad(savedInstanceState);

        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
    }

    @Override
    protected boolean canFinish(boolean isCalledSuper) {
        super.canFinish(isCalledSuper);

        MessageDialog.create(this, "确定不保存直接返回吗？").setListener(new DialogChain() {
            @Override
            public void onShow(BaseDialog dialog) {
                super.onShow(dialog);
                finishWithAnimation();
            }
        }).show();
        return false;
    }

    @Override
    protected void dispatchPauseHandlers() {
        super.dispatchPauseHandlers();
        wasPlaying = player.isPlaying();
        player.pause();
    }

    @Override
    protected void dispatchFinish() {
        super.dispatchFinish();
        player.stop();
        player.release();
    }

    @Override
    public void onClearBgm() {
        if (player == null) {
            return;
        }

        player.reset();
        // Empty strings mean no background music. onBgmVolumeChanged checks for this.
        textPackage.setBgm("");
        textPackage.setBgmName("");
        player.prepare(textPackage);
    }

    @Override
    public void onChangeBgm() {
        if (player != null) {
            startActivityWithParams(ActChooseMusic.class, requestMusic, null,
                    new KeyValuePair[]{new KeyValuePair("id", Math.max(1L, duration))});
        }
    }

    @Override
    public void onBgmVolumeChanged(float volume) {
        if (player != null && !TextUtils.isEmpty(textPackage.getBgm())) {
            player.setBgmVolume(volume);
        }
    }

    @Override
    public void onOriginVolumeChanged(float vMusic) {
        if (player != null) {
            player.setAudioVolume(vMusic);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case requestMusic:
                    if (musicDialog != null) {
                        // The chooser returns the track in "id" and its display name in "entity";
                        // if either is empty, nothing changes.
                        final String id = data.getStringExtra("id");
                        final String name = data.getStringExtra("entity");
                        if (player == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
                            return;
                        }

                        player.reset();

                        textPackage.setBgm(id);
                        textPackage.setBgmName(name);
                        player.prepare(textPackage);
                        // A new track starts with the original audio at 1f and the music at 0.5f.
                        // The dialog is given the same name and values so its controls match
                        // playback.
                        player.setAudioVolume(1f);
                        player.setBgmVolume(0.5f);

                        musicDialog.updateMusicState(name, 1f, 0.5f);
                    }
                    break;
                case requestEdit:
                    // A null extra keeps the current package; otherwise the edited copy replaces
                    // it.
                    final Serializable tp=data.getSerializableExtra("entity");
                    if(tp!=null){
                        textPackage= (TextPackage) tp;
                    }

                    if (player == null) {
                        return;
                    }

                    player.reset();
                    player.prepare(textPackage);

                    break;
                case requestShare:
                    // Returning from sharing prepares the same package again from the start.
                    if (player == null) {
                        return;
                    }

                    player.reset();
                    player.prepare(textPackage);

                    break;

            }
    }

    @Override
    public void onComplete(Object o) {
        onStyleSelected((MStyle) o);
    }

    @Override
    public void dispatchUserState(boolean isLogin, boolean isVip) {
        super.dispatchUserState(isLogin, isVip);
        final String name = DialogStyle.class.getSimpleName();
        DialogStyle dialogStyle=((DialogStyle) create((Object) name));
        if(dialogStyle!=null&&dialogStyle.rvStyle!=null){
            dialogStyle.refreshStyles();
        }
    }

    /**
     * Applies a style unless its id equals the current one; Objects.equals also treats two null
     * ids as equal. The style is recorded even with no player. An empty id calls
     * doDefaultCheckLine(0); any other id calls doDefaultCheckLine(1).
     */
    public void onStyleSelected(MStyle style) {

        if (this.style == null || !Objects.equals(this.style.id, style.id)) {
            logger.info("onComplete mStyle = " + style.id);
        } else {
            return;
        }

        this.style = style;

        if (player == null) {
            return;
        }

        player.reset();

        textPackage.setStyle(TextStyle.transformMStyle(style));

        if (TextUtils.isEmpty(style.id)) {
            textPackage.doDefaultCheckLine(0);
        } else {
            textPackage.doDefaultCheckLine(1);
        }

        player.prepare(textPackage);
    }

}
