/*
 * Runs the screen where the user trims a video to a clip before recognition. initAndLoad reads the
 * MediaFile from the extras and wraps its size, rotation and duration in MetaData. initData then
 * sizes the player, seeds clipParams with a start of 0 and the full length, and hands the player,
 * seek bar and indicator to a ClipController. The controller calls back into updateSelection,
 * isTouchInSeekArea and setPlayIconVisible as the handles move and playback changes, and next
 * passes the chosen range to a ClipRecognizer.
 */
package com.jalrodex.kdz.ui.video.clip;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseActivity;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipInfo;
import com.jalrodex.kdz.ui.video.clip.dependencies.ClipSeekBar;
import com.jalrodex.kdz.ui.video.clip.dependencies.MetaData;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.content.MediaFile;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.codec.Size2i;
import com.quaneto.tools.media.codec.VideoInfo;
import com.quaneto.ui.custom.player.ExoPlayerView;

public class ActClipVideo extends BaseActivity {

    private static final Logger log = Logger.forClass(ActClipVideo.class);

    @BindView(R.id.video_player)
    ExoPlayerView videoPlayer;
    @BindView(R.id.clip_seek_bar)
    ClipSeekBar clipSeekBar;
    @BindView(R.id.tv_offset_time)
    TextView tvOffsetTime;
    @BindView(R.id.tv_curr_time)
    TextView tvCurrTime;
    @BindView(R.id.ll_text_hint)
    LinearLayout llTextHint;
    @BindView(R.id.tv_selected_time)
    TextView tvSelectedTime;
    @BindView(R.id.tv_selected_duration)
    TextView tvSelectedDuration;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.v_video_progress_indicator)
    View vProgressIndicator;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_next)
    TextView tvNext;

    /**
     * Size the player is fitted to; built in initData from the extras or the rotated media size,
     * then aligned.
     */
    private Size2i outputSize;
    private ClipRecognizer recognizer;
    private MetaData metaData;
    private MediaFile mediaFile;
    private ClipInfo clipParams;
    private ClipController clipController;
    /**
     * Time at which the current drag began, or -1 when no drag is in progress; updateSelection
     * measures the +/- offset from it and resumeAll resets it.
     */
    private int selectionStart = -1;
    /**
     * Kept as fields so the same instances can be removed from the handler before each repost,
     * which makes both act as restartable timers.
     */
    private final Runnable hideHintRunnable = this::resumeAll;
    private final Runnable tooShortRunnable = this::dispatchPause;

    /**
     * Shows the minimum-length toast; run by tooShortRunnable 320 ms after updateSelection last
     * reported rightSide -1.
     */
    private void dispatchPause() {
        showToast("无法再选取更短了!");
    }

    /**
     * Ends the hint display 300 ms after the last selection update: clears the drag anchor and
     * hides the offset hint and the handle time label.
     */
    private void resumeAll() {
        selectionStart = -1;
        findViewById(R.id.ll_text_hint).setVisibility(View.GONE);
        findViewById(R.id.tv_selected_time).setVisibility(View.GONE);
    }

    /**
     * Formats as minutes:seconds:tenths; 75300 gives "01:15:3", since 75300 / 60000 = 1, the
     * remainder 15300 gives 15 seconds and its remainder 300 gives 3 tenths.
     */
    private String formatTime(long value) {
        return (padTime(value / 60000L)
            + ":" + padTime((value %= 60000) / 1000L)
            + ":" + ((value %= 1000) / 100L)
        );
    }

    /**
     * Rounds value to the nearest 100 ms before formatting with the given pattern, then drops the
     * last two characters of any result longer than three; 1267 keeps 1200, takes 67 as the
     * sub-100 part, rounds 0.67 up to 1 and formats 1300.
     */
    private String formatDuration(long value, String output) {
        final long mod = 1000;
        final long millis = value % mod;
        final long seconds = (millis % 100);                 //最小近似单位
        final long delta = Math.round(seconds / 100.0f);
        final long trimMillis = (millis - seconds + delta * 100);
        String text = TimeUtils.formatDateWithOffset(value - millis + trimMillis, output, 0);
        if (text.length() > 3) {
            text = text.substring(0, text.length() - 2);
        }
        return text;
    }

    /**
     * Pads to two digits; zero and negatives both give "00", and values of 10 or more are left as
     * they are.
     */
    private String padTime(long value) {
        return value <= 0
            ? "00"
            : (value >= 10 ? String.valueOf(value) : "0" + value);
    }

    // Fits the player into the area above the seek bar, keeping the output aspect ratio
    private void applyTheme() {
        final int screenWidth = SystemUtils.getScreenWidth(this);
        final int seekHeight = ViewUtils.percentToPx(this, 190.0f);
        // Height left for the player: the root's visible frame minus a fixed band for the seek
        // area and the status bar.
        final int screenHeight = ViewUtils.getVisibleFrame(clRoot).height() - seekHeight - SystemUtils.getStatusBarHeight(this);
        final float videoAspectRatio = outputSize.width * 1.0f / outputSize.height;
        final float parentAspectRatio = screenWidth * 1.0f / screenHeight;
        int width = screenWidth;
        int height = screenHeight;
        int marginHorizontal = 0;
        int marginVertical;
        // A video wider than the area fills the width and centers vertically; 1920x1080 in a
        // 1080x1400 area compares 1.78 with 0.77, giving height 1080 / 1.78 = 607 and a vertical
        // margin of (1400 - 607) / 2 = 396.
        if (videoAspectRatio > parentAspectRatio) {
            height = (int) (screenWidth / videoAspectRatio);
            marginVertical = Math.max(0, (screenHeight - height) / 2);
        } else {
            // An equal or taller ratio fills the height and centers horizontally instead.
            width = (int) (videoAspectRatio * screenHeight);
            marginHorizontal = Math.max(0, (screenWidth - width) / 2);
            marginVertical = 0;
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoPlayer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        videoPlayer.setLayoutParams(layoutParams);
    }

    @Override
    protected void initAndLoad(Bundle savedState) {
        super.initAndLoad(savedState);
        setColors(new int[]{ContextCompat.getColor(this, R.color.app_major_color)});
        // The media file arrives under the extra "id"; when its duration is 0 a new MediaFile is
        // built from the same URI, and an exception there is only printed, leaving the earlier
        // object in use.
        mediaFile = (MediaFile) getExtras().get("id");
        try {
            assert mediaFile != null;
            if (mediaFile.getDuration() == 0) {
                mediaFile = new MediaFile(mediaFile.getUri());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The duration is narrowed to int here, and the last two VideoInfo arguments are passed as
        // 0.
        VideoInfo meta2 = new VideoInfo(
            mediaFile.getWidth(),
            mediaFile.getHeight(),
            mediaFile.getRotation(),
            (int) mediaFile.getDuration(),
            0,
            0);

        metaData = new MetaData(meta2, null, mediaFile.getUri());
    }


    /**
     * Refreshes the selection labels when the controller moves a handle or prepares the player.
     * part 2 labels the start time and part 4 the end time (start + duration); innerX and innerEnd
     * place the label in pixels, and a negative value in either stops after the duration label is
     * set. rightSide -1 forces the shown duration to 3025 and schedules the minimum-length toast.
     */
    public void updateSelection(boolean moved, int part, long start, long duration,
                                float innerX, float innerEnd, int rightSide) {
        String startTime = "";
        int deltaOffsetTime = 0;

        if (rightSide == -1) {
            duration = 3025L;
            // Removing before posting restarts the 320 ms delay, so a burst of -1 reports shows a
            // single toast once they stop.
            getHandler().removeCallbacks(tooShortRunnable);
            getHandler().postDelayed(tooShortRunnable, 320L);
        } else {
            getHandler().removeCallbacks(tooShortRunnable);
        }
        String durationText = formatTime(duration) + "";
        tvSelectedDuration.setText(durationText);
        if (innerX < 0 || innerEnd < 0) {
            return;
        }
        // The first report of a drag stores its anchor and later ones give the offset from it; an
        // anchor of 5000 and a start of 6500 give +1500.
        if (part == 2) {
            if (selectionStart < 0) {
                selectionStart = (int) start;
            } else {
                deltaOffsetTime = (int) (start - selectionStart);
            }
            startTime = formatTime(start);
        } else if (part == 4) {
            if (selectionStart < 0) {
                selectionStart = (int) (start + duration);
            } else {
                deltaOffsetTime = (int) (start - selectionStart + duration);
            }
            startTime = formatTime(start + duration);
        }
        final float centerOffset = clipController.getBlockOffsetX();
        final int maxWidth = SystemUtils.getScreenWidth(this);
        // Centers the label on the handle and clamps it to the screen: the anchor is innerX for
        // the start handle or innerX + innerEnd for the end handle, shifted by half of (block
        // offset - label width), then kept between 0 and screen width minus label width.
        final float left = Math.min(
            Math.max(0, (part == 2 ? innerX : innerX + innerEnd) + (centerOffset - tvSelectedTime.getMeasuredWidth())
                / 2.0f)
            , maxWidth - tvSelectedTime.getMeasuredWidth());
        tvSelectedTime.setVisibility(View.VISIBLE);
        tvSelectedTime.setTranslationX(left);
        tvSelectedTime.setText(startTime);

        if (moved) {
            llTextHint.setVisibility(View.VISIBLE);
            tvCurrTime.setText(startTime);
            final String addTimeAsString = (deltaOffsetTime >= 0
                ? "+"
                : "-") + formatDuration(Math.abs(deltaOffsetTime), "s.SSS");
            tvOffsetTime.setText(addTimeAsString);
        } else {
            // A report without movement drops the anchor so the next drag measures from a fresh
            // start.
            selectionStart = -1;
        }
        // Each update pushes the hide time 300 ms further, so the hint stays visible while reports
        // keep coming.
        getHandler().removeCallbacks(hideHintRunnable);
        getHandler().postDelayed(hideHintRunnable, 300L);
    }

    /**
     * True when y lies strictly between 50 scaled units below the cancel button's top and 60 units
     * above the seek bar's top; ClipController checks both the current and the down position with
     * it before forwarding gestures.
     */
    public boolean isTouchInSeekArea(float y) {
        final float offsetBottom = ViewUtils.percentToPx(this, 50.0f);
        final float offsetHeight = ViewUtils.percentToPx(this, 60.0f);
        final float top = tvCancel.getY() + offsetBottom;
        final float bottom = clipSeekBar.getY() - offsetHeight;
        return y > top && y < bottom;
    }

    @Override
    protected void initData(Bundle args) {
        super.initData(args);
        // 原始视频的宽高
        final int width = mediaFile.getRotation() % 180 != 0
            ? mediaFile.getHeight()
            : mediaFile.getWidth();
        final int height = mediaFile.getRotation() % 180 != 0
            ? mediaFile.getWidth()
            : mediaFile.getHeight();
        // Extras may override the output size; otherwise it is the displayed size, with width and
        // height swapped when the rotation is not a multiple of 180, and aligned() is applied
        // either way.
        outputSize = new Size2i(
            getExtras().getInt("key.out.width", width),
            getExtras().getInt("key.out.height", height));
        outputSize = outputSize.aligned();

        // channelCount holds the selection start and audioBitrate its length; ClipController reads
        // audioBitrate as the full video length when built, so both must be set before it is
        // constructed.
        clipParams = new ClipInfo(metaData);
        clipParams.audioFormat = outputSize;
        clipParams.channelCount = 0;
        clipParams.audioBitrate = clipParams.metaData.duration;
        // applyTheme reads outputSize, so it runs only after the size is computed.
        applyTheme();
        videoPlayer.bindActivity(this);
        videoPlayer.setEnableController(false);
        videoPlayer.setManMode(false);
        videoPlayer.setCacheEnable(false);
        videoPlayer.setLoadAble(false);
        videoPlayer.setLoop(true);
        videoPlayer.setLogEnable(true);
        videoPlayer.setProgressUiInterval(true);
        videoPlayer.setDataSource(mediaFile.getUri());
        clipController = new ClipController(this, videoPlayer, clipSeekBar, vProgressIndicator, clipParams);
    }

    @OnClick(R.id.tv_cancel)
    void cancel() {
        finish();
        AnalyticsKit.onEvent("UploadVideo_CancelClipping",
            "用户在选择剪辑上传的视频时选择取消", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_clip_video_1;
    }

    @OnClick(R.id.tv_next)
    void next() {
        // Playback stops before the check; a selection longer than 60025 is rejected with a toast
        // and no recognizer is started.
        clipController.pausePlayback();
        if (clipParams.audioBitrate > 60025L) {
            showToast("视频剪取不得超过60秒");
            return;
        }
        recognizer = new ClipRecognizer(this, clipParams);
        recognizer.start();
        AnalyticsKit.onEvent("UploadVideo_FinishClipping",
            "用户剪辑上传的视频后选择完成", null);
        AnalyticsKit.onEvent("UploadVideo_FinishClipping_success",
            "用户剪辑上传的视频后选择完成", null);
    }

    /**
     * Changes visibility only when it differs from the current state.
     */
    public void setPlayIconVisible(boolean show) {
        if (!show && ivPlay.getVisibility() != View.GONE) {
            ivPlay.setVisibility(View.GONE);
        } else {
            if (show && ivPlay.getVisibility() != View.VISIBLE) {
                ivPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Releases the controller, which clears thumbnails and releases the player, then stops and
     * releases the player itself; the null checks cover a finish before these were set.
     */
    @Override
    protected void dispatchFinishing() {
        super.dispatchFinishing();
        if (clipController != null) {
            clipController.release();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
        }
    }

}
