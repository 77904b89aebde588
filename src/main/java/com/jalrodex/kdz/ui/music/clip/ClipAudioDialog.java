/*
 * Bottom dialog for picking a section of a music track. It hosts a ClipSeekBar2 scaled to the
 * track's length and shows the chosen start time. When the user taps the use button, it clips the
 * audio on a background thread with FfmpegAudioHelper. It then returns the clipped file's path and
 * the segment path to the host activity as its result. setSegment and onContentReady may arrive in
 * either order, and the later of the two builds the seek bar. A host component pauses or resumes
 * the shared player as window focus changes, and it dismisses the dialog when asked whether to
 * stay alive.
 */
package com.jalrodex.kdz.ui.music.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.preview.FfmpegAudioHelper;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.data.PairCallback;
import com.quaneto.tools.motion.Throttle;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.ComponentBase;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.dialog.LoadingDialog;
import com.quaneto.ui.custom.player.buffering.VideoPlayer;

import java.io.File;

public class ClipAudioDialog extends BaseDialog implements PairCallback<Integer, Integer> {

    private TextView startText;
    private TextView useButton;
    private VideoPlayer player;
    private FrameLayout seekBarContainer;
    private ClipSegment segment;
    private String entityPath;
    private int startSec;
    private int endSec;
    private TextView tipsText;
    private long duration;
    private boolean viewReady = false;
    private Throttle clickThrottle;
    private File tempDir = WorkspaceRegistry.get(CacheDirectories.class).getFile("temp");

    private ClipAudioDialog(UiHost host) {
        super(host);
        clickThrottle = new Throttle();
        setGravity(Gravity.BOTTOM);
        setSize(-1, ViewUtils.percentToPx(getContext(), 200.0F));
        configure(true, true, true, 0.5f, R.style.PopAnim);
        setLayoutRes(R.layout.dialog_clip_audio, true);
        host.addFragment(new ComponentBase() {
            @Override
            public void onWindowFocus(boolean hasFocus) {
                super.onWindowFocus(hasFocus);
                // Acts only when the player is prepared and this dialog is showing, so focus
                // changes while hidden leave playback alone.
                if (player.isReady() && ClipAudioDialog.this.isShowing()) {
                    if (hasFocus) {
                        player.start();
                    } else {
                        player.pause();
                    }
                }
            }

            @Override
            public boolean shouldKeepAlive() {
                // Dismisses the dialog every time the host asks, then defers to the base answer.
                ClipAudioDialog.this.dismiss();
                return super.shouldKeepAlive();
            }
        });
    }

    public static ClipAudioDialog create(UiHost host, VideoPlayer player) {
        ClipAudioDialog dialog = new ClipAudioDialog(host);
        // The player is shared: the focus handler, the seek bar built in createDialog, and the
        // dismiss path all use this same instance.
        dialog.player = player;
        return dialog;
    }

    private void clipAndSave(final LoadingDialog loadingDialog, final String path) {
        // A null path from the clipper means failure, so an error is shown. Either way the loading
        // dialog is dismissed, and on success the result is returned, all posted to the host.
        if (path != null) {
            host.post(loadingDialog::dismiss);
            host.post(() -> returnResult(path));
        } else {
            showMessage("音乐处理异常");
            host.post(loadingDialog::dismiss);
        }
    }

    private void returnResult(String path) {
        log.debug("AudioHelper.clipAudio ok setResult");
        // Reuses the activity's launching intent as the result data. It adds the clipped file
        // under "id" and the segment path under "entity", then finishes the activity.
        Intent data = host.getHostActivity().getIntent();
        data.putExtra("id", path);
        data.putExtra("entity", entityPath);
        host.getHostActivity().setResult(Activity.RESULT_OK, data);
        host.getHostActivity().finish();
    }

    private void onUseClick(View v) {
        applyConfig();
    }


    private void createDialog() {
        // Runs only once both the duration and a segment are known; it is called from setSegment
        // and from onContentReady, so whichever comes last builds the bar.
        if (duration != 0 && segment != null) {
            // The bar is scale screen widths wide. E.g. a 90 s track with duration 30 s gives
            // scale 3 and a draggable bar three screens wide. A scale of 1 or less picks the hint
            // saying the track is too short to drag.
            float scale = 1.f * segment.media.duration / duration;
            ClipSeekBar2 seekBar = new ClipSeekBar2(this, host, (int) (scale * SystemUtils.getScreenWidth(getContext())), duration, segment, player, this);
            if (seekBarContainer != null) {
                seekBarContainer.addView(seekBar.root);
            }
            String tips = scale <= 1 ? "配乐时长太短, 不支持拖动 (" : "左右滑动剪裁音乐 (";
            tips = tips + TimeUtils.formatMillis(segment.media.duration, 0) + ")";
            // The two colour spans meet at the opening bracket that comes before the formatted
            // track length.
            int index = tips.indexOf("(");
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), index, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsText.setText(builder);
        }
    }

    private void applyConfig() {
        // The throttle drops rapid repeat taps. With no segment (before setSegment, or after
        // dismiss), a tap does nothing.
        if (!clickThrottle.tryAcquire()) {
            return;
        }
        if (segment == null) {
            return;
        }
        entityPath = segment.path;
        AnalyticsKit.onEvent("music_ClipMusic_use", "用户在选择音乐页面剪辑音乐", null);
        player.stop();
        // Clipping runs on a new thread; the UI work inside hideDialog and its callback goes
        // through host.post.
        new Thread(this::hideDialog).start();
    }

    private void hideDialog() {
        final LoadingDialog loadingDialog = LoadingDialog.create(host);
        loadingDialog.setHint("剪辑中");
        try {
            host.post(loadingDialog::show);
            // Millisecond values become whole seconds by integer division (65900 becomes 65); the
            // result path arrives in clipAndSave, and exceptions thrown synchronously are caught
            // below.
            FfmpegAudioHelper.clipAudio(segment.title, endSec / 1000, startSec / 1000, (path) -> clipAndSave(loadingDialog, path));
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("音乐处理异常");
            host.post(loadingDialog::dismiss);
        }
    }

    public void setSegment(long duration, ClipSegment segment) {
        this.duration = duration;
        this.segment = segment;
        // If the views already exist the bar is built now; otherwise onContentReady builds it.
        if (viewReady) {
            createDialog();
        }
    }

    @Override
    protected void onContentReady(View rootView) {
        super.onContentReady(rootView);
        startText = (TextView) findView(R.id.tv_clip_start);
        tipsText = (TextView) findView(R.id.tv_tips);
        useButton = (TextView) findView(R.id.tv_use);
        seekBarContainer = (FrameLayout) findView(R.id.fl_seek_bar);
        useButton.setOnClickListener(this::onUseClick);
        createDialog();
        // Set only after createDialog, so a setSegment call made during view setup waits for this
        // pass rather than building twice.
        viewReady = true;
    }

    @Override
    public void accept(Integer i, Integer j) {
        // ClipSeekBar2.commitSeek passes the window start in ms first, which lands in endSec and
        // is shown as the start time and sent to the clipper first; the window end lands in
        // startSec.
        endSec = i;
        startSec = j;
        startText.setText("当前从" + TimeUtils.formatMillis(endSec, 0) + "开始");
    }

    @Override
    protected void notifyDismiss() {
        super.notifyDismiss();
        // Clearing the segment makes later use taps and createDialog calls do nothing until
        // setSegment supplies a new one.
        segment = null;
        player.stop();
    }
}
