/*
 * Couples the text engine with a multi-track audio player for preview, and drives a video encoder
 * for export. For preview, prepare hands the package to the engine; when the engine reports
 * prepared, startAudio loads the voice as track 0 and an optional background track as 1, and the
 * audio player's onPrepared starts audio and text together, while onCompletion rewinds and
 * restarts both so playback loops. For export, startExport stops preview, creates the encoder,
 * converts or mixes the audio and then starts the encoder, whose input surface the engine renders
 * every frame into. Results go through the TripleCallback on handler: -1 for errors, 0 for start
 * and progress, 1 when done.
 */
package com.jalrodex.kdz.ui.preview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.jalrodex.kdz.storage.CacheDirectories;
import com.jalrodex.kdz.ui.edit.TextPackage;
import com.quaneto.tools.data.TripleCallback;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.codec.EncoderListener;
import com.quaneto.tools.media.codec.SurfaceCallback;
import com.quaneto.tools.media.codec.AudioTransfer;
import com.quaneto.tools.media.codec.MediaUtils;
import com.quaneto.tools.media.codec.VideoEncoder;
import com.quaneto.tools.workspace.WorkspaceRegistry;
import com.quaneto.ui.custom.player.PlayState;
import com.quaneto.ui.custom.player.buffering.MultiTrackPlayer;
import com.quaneto.ui.custom.player.buffering.PlayerListener;
import com.quaneto.ui.custom.player.buffering.ProgressTicker;

public class TextVideoPlayer implements SurfaceCallback, EncoderListener {
    private final Logger logger = Logger.forObject(this);
    private Handler workHandler;
    private Context context;

    private TripleCallback<Integer, Float, String> listener;
    private Handler handler;
    /**
     * Passed to the engine as its duration and used to size the encoder's frame count.
     */
    private long frameTime;
    private TextVideoEngine engine;
    private VideoEncoder encoder;
    private MultiTrackPlayer audioPlayer;
    private TextPackage textPackage;
    private ProgressTicker.ProgressListener progressListener;
    private PlayerListener playerListener;
    /**
     * Guards compare ordinals, so start, pause and export only act from PLAY_PREPARED onwards in
     * the enum's order.
     */
    private PlayState state;
    /**
     * Both volumes are kept so tracks rebuilt by startAudio and the export mix use the latest
     * values.
     */
    private float audioVolume = 1.0f;
    private float bgmVolume = 0f;

    public TextVideoPlayer(Context context, Handler handler, long frameTime) {
        this.context = context;
        this.handler = handler;
        workHandler = MediaUtils.createSimpleHandler(getClass().getSimpleName());
        this.frameTime = frameTime;
        initAudio();
        initEngine();
        state = PlayState.PLAY_INIT;
    }

    private void initEngine() {
        engine = new TextVideoEngine(context, handler, frameTime);
        // Audio tracks are loaded only after the text layout is ready, and onPrepared below then
        // starts both together.
        engine.setPrepareListener(() -> {
            startAudio();
        });
    }

    private void initAudio() {
        audioPlayer = new MultiTrackPlayer(context, handler);
        audioPlayer.setSegmentListener(10, new ProgressTicker.ProgressListener() {
            @Override
            public void onTick(long position, long duration) {
                if (progressListener != null) {
                    progressListener.onTick(position, duration);
                }
            }
        });
        audioPlayer.setListener(new PlayerListener() {
            @Override
            public void onPrepared() {
                super.onPrepared();
                state = PlayState.PLAY_PREPARED;
                if (playerListener != null) {
                    playerListener.onPrepared();
                }
                audioPlayer.startAll();
                engine.start();
            }

            @Override
            public void onStart() {
                super.onStart();
                state = PlayState.PLAY_START;
                if (playerListener != null) {
                    playerListener.onStart();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                state = PlayState.PLAY_PAUSE;
                if (playerListener != null) {
                    playerListener.onPause();
                }
            }

            @Override
            public void onStop() {
                state = PlayState.PLAY_STOP;
                super.onStop();
                if (playerListener != null) {
                    playerListener.onStop();
                }
            }

            @Override
            public void onCompletion() {
                super.onCompletion();
                state = PlayState.PLAY_COMPLETE;
                if (playerListener != null) {
                    playerListener.onCompletion();
                }
                // Rewinding and restarting both audio and text makes the preview loop.
                audioPlayer.seekTo(0L);
                audioPlayer.startAll();
                logger.error("zzz audioPlayer onCompletion  ");
                engine.start();
            }
        });
    }

    private void notifyAudioError() {
        listener.onValued(-1, 0f, null);
    }

    private void notifyVideoError() {
        listener.onValued(-1, 0f, null);
    }

    private void notifyStart() {
        listener.onValued(0, 0f, null);
    }

    // the encoder's input surface is ready: render every frame into it
    @Override
    public void onSurfaceReady(Surface surface) {
        // Preview drawing stops before the surface moves to the encoder. The 544x960 size matches
        // setResolution in startExport.
        engine.suspend();
        engine.setSurface(surface, false, 544, 960);
        // onAudioReady receives false after each frame and true after the last one.
        engine.exportAsync(this::onAudioReady);
    }

    public void suspendEngine() {
        engine.suspend();
    }

    public void setAudioVolume(float volume) {
        this.audioVolume = volume;
        audioPlayer.setVolume(0, audioVolume);
    }

    /**
     * Progress beyond total is dropped; otherwise the update is posted to handler.
     */
    @Override
    public void onProgress(int progress, int total) {
        if (listener != null) {
            if (progress > total) {
                logger.error("duration overflow");
                return;
            }
            handler.post(() -> notifyProgress(progress, total));
        }
    }

    /**
     * Without an audio path no track is loaded.
     */
    private void startAudio() {
        if (!TextUtils.isEmpty(textPackage.audioPath)) {
            audioPlayer.setDataSource(textPackage.audioPath);
            if (!TextUtils.isEmpty(textPackage.getBgm())) {
                audioPlayer.addSource(1, textPackage.getBgm(), true);
            }
            // The tracks are (re)made here, after the volumes may have been set: they take the
            // volumes set so far, the same ones the export mixes with.
            audioPlayer.setVolume(0, audioVolume);
            audioPlayer.setVolume(1, bgmVolume);
            audioPlayer.seekTo(0L);
        }
    }

    /**
     * For example, 30 of 120 gives 0.25.
     */
    private void notifyProgress(int progress, int total) {
        listener.onValued(0, progress * 1F / total, null);
    }

    // true once every frame has been rendered
    private void onAudioReady(Boolean ready) {
        // After each frame, requestDrain lets the encoder take it; at the end, frameCompleted
        // closes the input and preview drawing is suspended.
        if (ready) {
            encoder.frameCompleted(true);
            engine.suspend();
        } else {
            encoder.requestDrain();
        }
    }

    public void setPreviewSurface(Surface surface, int width, int height) {
        engine.setSurface(surface, true, width, height);
    }

    public void prepare(TextPackage textPackage) {
        this.textPackage = textPackage;
        state = PlayState.PLAY_PREPARING;
        engine.prepare(textPackage);
    }

    /**
     * Ignored in states before PLAY_PREPARED. stop halts audio and the preview loop first, so the
     * engine's surface can move to the encoder.
     */
    public void startExport(TripleCallback<Integer, Float, String> listener) {
        if (state.ordinal() < PlayState.PLAY_PREPARED.ordinal()) {
            return;
        }
        stop();
        logger.error("开始保存视频");
        this.listener = listener;
        encoder = MediaUtils.createVideoEncoder(this, this, WorkspaceRegistry.get(CacheDirectories.class).getFile("temp", "save.mp4").getAbsolutePath());
        encoder.setResolution(544, 960);
        encoder.setBitrate(1500000);
        // One frame per 33 time units, matching the frame interval given to each text element;
        // 15000 gives 454 frames.
        encoder.setFrameCount((int) (frameTime / 33F));
        // Without a background track the voice is only converted to AAC; otherwise both are mixed
        // with the current volumes.
        if (TextUtils.isEmpty(textPackage.getBgm())) {
            if (this.listener != null) {
                handler.post(this::notifyPlainStart);
            }
            FfmpegAudioHelper.convertToAac(textPackage.audioPath, this::onPlainAudio);
        } else {
            if (this.listener != null) {
                handler.post(this::notifyMixStart);
            }
            FfmpegAudioHelper.mergeAudioWithVolume(textPackage.audioPath, audioVolume, textPackage.getBgm(), bgmVolume, this::onMixedAudio);
        }
    }

    private void notifyMixError() {
        listener.onValued(-1, 0f, null);
    }

    private void notifyMixStart() {
        listener.onValued(0, 0f, "正在合成音乐");
    }

    /**
     * A null path means the audio step failed, so the encoder is never started.
     */
    private void onMixedAudio(String mixedAudio) {
        if (mixedAudio != null) {
            encoder.setListener(AudioTransfer.newInstance(mixedAudio, null));
            encoder.start();
        } else {
            if (listener != null) {
                handler.post(this::notifyMixError);
            }
        }
    }

    private void notifyPlainError() {
        listener.onValued(-1, 0f, null);
    }

    private void notifyPlainStart() {
        listener.onValued(0, 0f, "正在合成音乐");
    }

    private void onPlainAudio(String mixedAudio) {
        if (mixedAudio != null) {
            encoder.setListener(AudioTransfer.newInstance(mixedAudio, null));
            encoder.start();
        } else {
            if (listener != null) {
                handler.post(this::notifyPlainError);
            }
        }
    }

    public void setPlayListener(PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * Encoder errors are reported as -1 on handler.
     */
    @Override
    public void onError(Exception e) {
        if (listener != null) {
            handler.post(this::notifyAudioError);
        }
    }

    @Override
    public void onComplete(String msg) {
        if (listener != null) {
            handler.post(() -> notifyMessage(msg));
        }
    }


    private void notifyMessage(String msg) {
        listener.onValued(1, 1f, msg);
    }

    @Override
    public void onStart() {
        if (listener != null) {
            handler.post(this::notifyStart);
        }
    }

    /**
     * An encoder stop is reported with the same -1 code as an error.
     */
    @Override
    public void onStop() {
        if (listener != null) {
            handler.post(this::notifyVideoError);
        }
    }

    public PlayState getState() {
        return state;
    }

    public void setBgmVolume(float volume) {
        this.bgmVolume = volume;
        audioPlayer.setVolume(1, bgmVolume);
    }

    /**
     * Only PLAY_START counts; prepared, paused or completed all give false.
     */
    public boolean isPlaying() {
        return (state == PlayState.PLAY_START);
    }

    public void pause() {
        if (state.ordinal() >= PlayState.PLAY_PREPARED.ordinal()) {
            state = PlayState.PLAY_PAUSE;
            audioPlayer.pauseAll();
            engine.pause();
        }
    }

    public void play() {
        if (state.ordinal() >= PlayState.PLAY_PREPARED.ordinal()) {
            state = PlayState.PLAY_START;
            audioPlayer.startAll();
            engine.resume();
        }
    }

    /**
     * Repeated calls return early, so the audio player and engine are stopped once per change into
     * PLAY_STOP.
     */
    public void stop() {
        if (PlayState.PLAY_STOP == state) {
            return;
        }
        state = PlayState.PLAY_STOP;
        audioPlayer.stopAll();
        engine.stop();
    }

    public void reset() {
        if (PlayState.PLAY_RESET == state) {
            return;
        }
        state = PlayState.PLAY_RESET;
        audioPlayer.resetAll();
        engine.reset();
    }

    public void release() {
        if (PlayState.PLAY_RELEASE == state) {
            return;
        }
        state = PlayState.PLAY_RELEASE;
        audioPlayer.releaseAll();
        engine.release();
    }
}
