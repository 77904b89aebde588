/*
 * Lists music rows with one checked row that previews through the VideoPlayer passed in, and lets
 * the user clip or confirm a track after downloading it. Each MMusic carries itemState: 0 idle, 1
 * playing, 2 paused, 3 loading, 4 stopped while loading. togglePlay steps that state and bindMusic
 * redraws the row from it. Confirming or clipping first stops playback and downloads the track
 * into the "music" cache directory. The path then either goes back to the host activity or to a
 * ClipAudioDialog that is created once and reused. Losing window focus pauses the player and
 * resets every checked row.
 */
package com.jalrodex.kdz.ui.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseRecyclerAdapter;
import com.jalrodex.kdz.base.BaseViewHolder;
import com.jalrodex.kdz.model.MMusic;
import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.music.clip.ClipAudioDialog;
import com.jalrodex.kdz.ui.music.clip.ClipSegment;
import com.jalrodex.kdz.util.AnalyticsKit;
import com.quaneto.tools.data.DataCallback;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.tools.media.codec.AudioInfo;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.base.ComponentBase;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.RoundCornerImageView;
import com.quaneto.ui.custom.dialog.ProgressDialog;
import com.quaneto.ui.custom.player.buffering.VideoPlayer;
import com.quaneto.ui.custom.recycler.CheckMode;
import com.quaneto.ui.custom.recycler.CheckableViewHolder;
import com.quaneto.ui.util.GlideLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MusicDetailAdapter extends BaseRecyclerAdapter {
    /**
     * Created on the first clip and reused after that; playFirstSelected checks whether it is
     * showing.
     */
    private ClipAudioDialog clipDialog;
    /**
     * Passed with every segment to the clip dialog.
     */
    private long itemId;
    /**
     * One progress dialog shared by all rows. A download start shows it; a failed download or the
     * clip setup dismisses it.
     */
    private ProgressDialog downloadDialog;

    private VideoPlayer player;
    private GlideLoader imageLoader = GlideLoader.fromContext(context);
    private File musicDir = WorkspaceRegistry.get(CacheDirectories.class).getFile("music");

    public MusicDetailAdapter(UiHost host, long itemId, VideoPlayer player) {
        super(host);
        // togglePlay and playFirstSelected read only index 0 of the checked positions.
        setCheckMode(CheckMode.Single, 1);

        this.itemId = itemId;
        this.player = player;
        downloadDialog = ProgressDialog.create(host);

        // When the window loses focus, the player pauses and every checked row goes back to state
        // 0, is unchecked and is rebound, which shows the play icon and hides both buttons.
        host.addFragment(new ComponentBase() {
            @Override
            public void onWindowFocus(boolean hasFocus) {
                super.onWindowFocus(hasFocus);
                if (!hasFocus) {
                    MusicDetailAdapter.this.player.pause();
                    for (int pos : (List<Integer>) MusicDetailAdapter.this.getCheckedPositions()) {
                        ((MMusic) MusicDetailAdapter.this.getItem(pos)).itemState = 0;
                        MusicDetailAdapter.this.setChecked(pos, false);
                        MusicDetailAdapter.this.notifyItemChanged(pos);
                    }
                }
            }
        });
    }

    @Override
    protected CheckableViewHolder createHolder(View itemView, int viewType) {
        return createViewHolder(itemView, viewType);
    }

    protected VH createViewHolder(View itemView, int viewType) {
        return new VH(itemView, host);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_music_detail;
    }

    /**
     * Moves the first checked row from loading (3) to playing (1) and redraws it, so the spinner
     * becomes the pause icon. Nothing changes when no row is checked, when the clip dialog (built
     * with the same player) is showing, or when that row is in any other state.
     */
    public void playFirstSelected() {
        if (getCheckedPositions().size() <= 0) {
            return;
        }

        if (clipDialog == null || !clipDialog.isShowing()) {
            int pos = (Integer) getCheckedPositions().get(0);
            if (((MMusic) getItem(pos)).itemState == 3) {
                ((MMusic) getItem(pos)).itemState = 1;
                setChecked(pos, true);
                notifyItemChanged(pos);
            }
        }
    }

    @Override
    protected void bindItemAt(CheckableViewHolder holder, Object item, int position) {
        bindMusic((VH) holder, (MMusic) item, position);
    }


    /**
     * Row views are derived only from itemState, so a notifyItemChanged rebind overwrites any
     * direct view changes togglePlay made. States 2 and 4 draw the same: play icon with both
     * buttons visible.
     */
    protected void bindMusic(MusicDetailAdapter.VH holder, MMusic music, int position) {
        super.bindItemAt(holder, music, position);
        imageLoader.loadPathWithPlaceholder(holder.ivCover, music.imageUrl, R.mipmap.icon_music_default);
        holder.tvName.setText(music.name);
        holder.tvSinger.setText(music.artist);
        holder.tvDuration.setText(music.duration);

        // Only state 0 hides the confirm and clip buttons; states 1 to 4 show them.
        switch (music.itemState) {
            case 0:
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_play);
                holder.stopAnimation();
                holder.tvConfirm.setVisibility(View.GONE);
                holder.tvClip.setVisibility(View.GONE);
                break;

            case 1:
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_pause);
                holder.stopAnimation();
                holder.tvConfirm.setVisibility(View.VISIBLE);
                holder.tvClip.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_play);
                holder.stopAnimation();
                holder.tvConfirm.setVisibility(View.VISIBLE);
                holder.tvClip.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_loading);
                holder.startLoading();
                holder.tvConfirm.setVisibility(View.VISIBLE);
                holder.tvClip.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean accept(Object item, int position, boolean checked) {
        return onSelectMusic((MMusic) item, position, checked);
    }

    /**
     * Passes the selection to the base handling and always reports it accepted.
     */
    public boolean onSelectMusic(MMusic item, int position, boolean checked) {
        super.accept(item, position, checked);
        return true;
    }

    /**
     * Works in three steps: stop and reset any other checked row, advance this row's state, then
     * check and redraw it. Example: row 2 is playing (1) and row 5 is idle (0). Acting on row 5
     * stops the player, sets row 2 to 0 and unchecks it, loads row 5's URL, sets it to 3, then
     * checks it.
     */
    protected void togglePlay(VH holder, MMusic item, int position) {
        super.onBindItemAt(holder, item, position);
        // The audition event fires only when this row is not already the checked one, so pausing
        // or resuming the same row is not counted.
        if (getCheckedPositions().size() <= 0 || (Integer) getCheckedPositions().get(0) != position) {
            AnalyticsKit.onEvent("music_audition", "点击音乐开始播放音乐试听", null);
        }

        if (getCheckedPositions().size() > 0) {
            int pass = (Integer) getCheckedPositions().get(0);
            if (pass != position) {
                player.stop();
                ((MMusic) getItem(pass)).itemState = 0;
                setChecked(pass, false);
                notifyItemChanged(pass);
            }
        }

        switch (item.itemState) {
            case 0:
                holder.startLoading();
                holder.tvConfirm.setVisibility(View.VISIBLE);
                holder.tvClip.setVisibility(View.VISIBLE);
                player.setSource(item.musicUrl);
                player.startProgressTracking(0, Long.MIN_VALUE, -1);
                player.prepareFromStart();
                // The row stays at 3 until playFirstSelected promotes it to 1.
                item.itemState = 3;

                AnalyticsKit.onEvent("music_Search_playMusic", "查看搜索到内容播放事件", null);
                break;
            case 1:
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_play);
                player.pause();
                item.itemState = 2;
                break;
            case 2:
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_pause);
                player.start();
                item.itemState = 1;
                break;
            // A tap while loading stops the player and marks the row 4. The next tap reloads from
            // the start as in state 0, but without the search play event.
            case 3:
                player.stop();
                holder.ivCoverOpera.setImageResource(R.mipmap.icon_media_play);
                holder.stopAnimation();
                item.itemState = 4;
                break;
            case 4:
                holder.startLoading();
                player.setSource(item.musicUrl);
                player.startProgressTracking(0, Long.MIN_VALUE, -1);
                player.prepareFromStart();
                item.itemState = 3;
                break;
        }
        // The row is checked even when the action paused or stopped it, so it stays the selected
        // row.
        setChecked(position, true);
        notifyItemChanged(position);
    }


    @Override
    protected void onBindItemAt(CheckableViewHolder holder, Object item, int position) {
        this.togglePlay((VH) holder, (MMusic) item, position);
    }

    class VH extends BaseViewHolder<MMusic> {
        @BindView(R.id.iv_cover)
        RoundCornerImageView ivCover;
        @BindView(R.id.iv_cover_opera)
        ImageView ivCoverOpera;
        @BindView(R.id.tv_clip)
        TextView tvClip;
        @BindView(R.id.tv_confirm)
        TextView tvConfirm;
        @BindView(R.id.tv_duration)
        TextView tvDuration;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_singer)
        TextView tvSinger;

        /**
         * One animator per holder, replaced on every startLoading.
         */
        private ObjectAnimator rotateAnimator;

        VH(View itemView, UiHost host) {
            super(itemView, host);
        }

        /**
         * Downloads the track, then puts the file path under "id" and the track name under
         * "entity" in the host activity's own intent. It then sets RESULT_OK and finishes the
         * host.
         */
        @OnClick(R.id.tv_confirm)
        void jumpPreview() {
            AnalyticsKit.onEvent("music_Confirm", "点击确认使用按钮", null);
            AnalyticsKit.onEvent("music_Search_useMusic", "查看搜索到内容播放事件", null);
            downloadMusic(new DataCallback<String>() {
                public void finishWithPath(String pathName) {
                    // This reuses the intent that started the host, so the extras it arrived with
                    // go back with the result.
                    Intent intent = host.getHostActivity().getIntent();
                    intent.putExtra("id", pathName);
                    intent.putExtra("entity", getItem().name);
                    host.getHostActivity().setResult(Activity.RESULT_OK, intent);
                    host.getHostActivity().finish();
                }

                @Override
                public void onComplete(String pathName) {
                    finishWithPath(pathName);
                }
            });
        }

        /**
         * The running spin is cancelled first, so repeated calls never stack two rotations. One
         * linear turn takes 640 ms, and a repeat count of -1 (ValueAnimator.INFINITE) keeps it
         * spinning until cancelled.
         */
        private void startLoading() {
            stopAnimation();
            rotateAnimator = ObjectAnimator.ofFloat(this.ivCoverOpera, "rotation", new float[]{0.0F, 360.0F});
            rotateAnimator.setDuration(640L);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // Resets the rotation so the play or pause icon set after cancelling is not
                    // left tilted.
                    ivCoverOpera.setRotation(0.0F);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The loading image is set when the spin starts, so the spinner shows it
                    // whatever icon the caller set before.
                    ivCoverOpera.setImageResource(R.mipmap.icon_media_loading);
                }
            });

            rotateAnimator.setRepeatCount(-1);
            rotateAnimator.start();
        }

        private void stopAnimation() {
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
            }
        }

        @OnClick(R.id.tv_clip)
        void showClipDialog() {
            AnalyticsKit.onEvent("music_ClipMusic", "点击剪辑按钮", null);
            downloadMusic(new DataCallback<String>() {
                // Reads the downloaded file's duration and builds a segment with the row name. It
                // then dismisses the download dialog and hands the segment, with itemId, to the
                // clip dialog.
                public void openClipDialog(final String pathName) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            host.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The duration is narrowed to int before it is wrapped in
                                    // AudioInfo.
                                    AudioInfo totalDuration = new AudioInfo((int) MediaMetadataUtils.getDuration(pathName));
                                    ClipSegment mClipSegment = new ClipSegment(pathName, totalDuration, getItem().name);
                                    downloadDialog.dismiss();

                                    if (clipDialog == null) {
                                        clipDialog = ClipAudioDialog.create(host, player);
                                    }

                                    clipDialog.setSegment(itemId, mClipSegment);
                                    clipDialog.show();
                                }
                            });
                        }
                    })).start();
                }

                @Override
                public void onComplete(String pathName) {
                    openClipDialog(pathName);
                }
            });
        }

        /**
         * Stops playback and sets the row back to state 0 directly on its views, without a rebind,
         * before the download starts. The file name comes from the track id, so the same track
         * always lands on the same path. setPassIfAlreadyCompleted(false) makes okdownload fetch
         * again instead of skipping a completed file. The callback runs only for
         * EndCause.COMPLETED. Any other end shows a toast, logs the cause when present and
         * dismisses the dialog, and the callback is never called.
         */
        private void downloadMusic(final DataCallback<String> filename) {
            player.stop();
            ((MMusic) getItem()).itemState = 0;
            stopAnimation();
            ivCoverOpera.setImageResource(R.mipmap.icon_media_play);

            final String filenameLocal = "full_" + ((MMusic) getItem()).id + ".mp3";
            final com.liulishuo.okdownload.DownloadTask task = (new com.liulishuo.okdownload.DownloadTask.Builder(((MMusic) getItem()).musicUrl, musicDir.getAbsolutePath(), filenameLocal)).setPassIfAlreadyCompleted(false).build();
            task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed() {
                private long totalLength;

                @Override
                public void taskStart(com.liulishuo.okdownload.DownloadTask task) {
                    downloadDialog.show();
                    downloadDialog.setHint("下载中...");
                    downloadDialog.setProgress(0F);
                }

                @Override
                public void infoReady(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                    // The total length from the breakpoint info is the denominator for the
                    // progress fraction below.
                    totalLength = info.getTotalLength();
                }

                @Override
                public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, com.liulishuo.okdownload.SpeedCalculator model) {
                    if (cause == EndCause.COMPLETED) {
                        String pathName = musicDir.getAbsolutePath() + "/" + filenameLocal;
                        MusicDetailAdapter.this.logger.debug("downAudio complete: path=" + pathName);

                        filename.onComplete(pathName);
                    } else {
                        host.showToast("音乐下载失败，请检查网络设置");
                        if (realCause != null) {
                            MusicDetailAdapter.this.logger.debug("downAudio fail, info ==> " + realCause.getMessage());
                        }

                        downloadDialog.dismiss();
                    }
                }

                @Override
                public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, com.liulishuo.okdownload.SpeedCalculator model) {
                    // Fraction of bytes received: 512000 of 2048000 gives 0.25 on the progress
                    // dialog.
                    float progress = (float) currentOffset / totalLength;
                    MusicDetailAdapter.this.logger.debug("downAudio progress " + progress);
                    downloadDialog.setProgress(progress);
                }

                @Override
                public void progressBlock(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentOffset, com.liulishuo.okdownload.SpeedCalculator model) {

                }

                @Override
                public void connectStart(com.liulishuo.okdownload.DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

                }

                @Override
                public void connectEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void blockEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, com.liulishuo.okdownload.SpeedCalculator model) {

                }
            });
        }
    }
}
