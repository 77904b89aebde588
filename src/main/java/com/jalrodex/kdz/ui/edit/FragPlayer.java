/*
 * Drives a MultiTrackPlayer over a main source and an optional second track on loop, and keeps the
 * seek bar, the time label and the host's editor lines in step with it in both directions.
 * Playback ticks move the bar and label. A drag pauses playback and seeks on release. A hand
 * scroll of the editor lines pauses playback and moves the bar. The player is built in
 * onPreAttach, set up in initViews, paused on pause and released in unregisterFromActivity, so
 * initViews depends on onPreAttach having run first.
 */
package com.jalrodex.kdz.ui.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrodex.kdz.R;
import com.jalrodex.kdz.base.BaseFragment;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.ui.custom.checked.CheckImageView;
import com.quaneto.ui.custom.player.buffering.BufferingMonitor;
import com.quaneto.ui.custom.player.buffering.MultiTrackPlayer;
import com.quaneto.ui.custom.player.buffering.PlayerListener;
import com.quaneto.ui.custom.player.buffering.ProgressTicker;

/**
 * Player fragment for the sentence editor. The seek bar, the timeline text and the editor panel
 * all follow the MultiTrackPlayer's position. It casts getHostActivity() to ActSentenceEdit, so it
 * only works inside that activity.
 */
public class FragPlayer extends BaseFragment {
    @BindView(R.id.civ_play)
    CheckImageView civPlay;
    @BindView(R.id.seek_bar_progress)
    SeekBar seekBar;
    @BindView(R.id.tv_timeline)
    TextView tvTimeline;

    /**
     * Read back from the fragment arguments in initViews: mediaId is the main data source and
     * entity an optional extra track path.
     */
    private String mediaId;
    private String entity;

    private MultiTrackPlayer player;

    private static final String KEY_MEDIA_ID = "id";
    private static final String KEY_ENTITY = "entity";

    /**
     * Both values go into the arguments for initViews to read; an entity path that doesn't exist
     * simply adds no second track.
     */
    public static FragPlayer newInstance(String mediaId, String entity) {
        FragPlayer fragment = new FragPlayer();
        fragment.putArgument(KEY_MEDIA_ID, mediaId);
        fragment.putArgument(KEY_ENTITY, entity);
        return fragment;
    }

    /**
     * Shared by the tick, drag and scroll handlers so every time label has the same format.
     */
    private String formatTime(long ms) {
        return TimeUtils.formatTimeWithFraction(ms, false, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_editor_player;
    }

    @Override
    protected void performPause() {
        super.performPause();
        player.pauseAll();
    }

    void onCleared() {
        player.pauseAll();
    }

    /**
     * Pairs with onPreAttach: the player created there is released here.
     */
    @Override
    protected void unregisterFromActivity() {
        super.unregisterFromActivity();
        this.player.releaseAll();
    }

    @Override
    protected void onPreAttach(Context context) {
        super.onPreAttach(context);
        this.player = new MultiTrackPlayer(getContext(), getHandler());
    }

    @Override
    protected void initViews(View v, Bundle state) {
        super.initViews(v, state);

        mediaId = (String) getSerializableArgument(KEY_MEDIA_ID);
        entity = (String) getSerializableArgument(KEY_ENTITY);

        // The main source is set first; the extra track is added as track 1 only when its path
        // exists on disk.
        player.setDataSource(mediaId);
        if (FileUtils.pathsExist(entity)) {
            player.addSource(1, entity, true);
        }
        player.setLooping(true);

        // 监听播放进度回调
        player.setSegmentListener(10, new ProgressTicker.ProgressListener() {
            @Override
            public void onTick(long progress, long duration) {
                // Maps playback time onto the bar's range: 2500 ms of 10000 ms with max 100 gives
                // 25. A zero duration makes the division NaN or infinite, which Math.round turns
                // into 0 or Integer.MAX_VALUE.
                seekBar.setProgress(Math.round(progress * 1.0f / duration * seekBar.getMax()));
                tvTimeline.setText(formatTime(progress) + "/" + formatTime(duration));

                if (player.isAnyBuffering()) {
                    // 视频播放过程中，让编辑面板的行与音频时间点对齐
                    ((ActSentenceEdit) getHostActivity()).editorFragment.editorPanel.scrollToStartTime(progress);
                }
            }
        });

        player.setBufferingListener(new BufferingMonitor.BufferingListener() {
            @Override
            public void onBufferingChanged(boolean buffering) {
                // While any track buffers, the screen is kept on and the play image is unchecked;
                // it is checked again when buffering ends.
                civPlay.setKeepScreenOn(buffering);
                civPlay.setChecked(!buffering);
            }
        });


        player.setListener(new PlayerListener() {
            @Override
            public void onCompletion() {
                super.onCompletion();
                tvTimeline.setText("00:00/" + formatTime(player.getDuration()));
                player.startAll();
            }

            @Override
            public void onError(int what, Exception e) {
                super.onError(what, e);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count: the label and the editor lines preview the target time,
                // and the player seeks only in onStopTrackingTouch. Progress 40 of max 100 over
                // 10000 ms previews 4000 ms.
                if (fromUser) {
                    long duration = player.getDuration();
                    long position = Math.round(progress * 1.0f / seekBar.getMax() * duration);
                    tvTimeline.setText(formatTime(position) + "/" + formatTime(duration));
                    ((ActSentenceEdit) getHostActivity()).editorFragment.editorPanel.scrollToStartTime(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback stays paused for the length of the drag; the release handler below only
                // seeks.
                player.pauseAll();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The inverse of the tick mapping, so the seek lands on the time the label showed
                // during the drag.
                player.setPosition(Math.round(seekBar.getProgress() * 1.0f / seekBar.getMax() * player.getDuration()));
            }
        });

        ((ActSentenceEdit) getHostActivity()).editorFragment.editorPanel.setLineListener(new EditorPanel.LineListener() {
            @Override
            public void onScrollEnd(boolean scrolled) {
                if (scrolled) {
                    // Once the lines stop scrolling, the player jumps to the time the seek bar
                    // currently shows, using the same mapping as the drag.
                    player.setPosition(Math.round(seekBar.getProgress() * 1.0f / seekBar.getMax() * player.getDuration()));
                }
            }

            @Override
            public void onScrollChanged(boolean fromUser, int i, int lineCount) {
                if (fromUser) {
                    player.pauseAll();
                    float f = i * 1.0f / lineCount;
                    seekBar.setProgress(Math.round(seekBar.getMax() * f));
                    long duration = player.getDuration();
                    long position = Math.round(f * duration);
                    tvTimeline.setText(formatTime(position) + "/" + formatTime(duration));
                }
            }
        });
        // Called last, once every listener is attached.
        player.seekToCurrent();
    }

    /**
     * Wired through the view binding; the image's checked state comes from the buffering listener,
     * not from this click.
     */
    @OnClick(R.id.civ_play)
    void toggle() {
        this.player.reset();
    }


}
