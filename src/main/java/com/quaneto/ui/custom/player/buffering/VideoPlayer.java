/*
 * Wraps one media engine instance and drives a PlayState machine over it, from init through
 * preparing, prepared, start, pause, stop, reset, completion, error and release. Sources are
 * either a list of PlaySource entries, each clipped and concatenated in order, or a single
 * sourceUri. prepare builds the source, hands it to the engine and arms reloadRunnable as a
 * watchdog that reloads from the start unless a loading, load-error, cancel, error or ready
 * callback cancels it first. Engine callbacks land in PlayerEventListener and VideoListener, which
 * update state and notify videoListeners at once on the callback thread, then post the same event
 * to bufferListeners through callbackHandler. Callers set sources and a surface, call prepare, and
 * call start only after the prepared event, since start refuses while preparing.
 */
package com.quaneto.ui.custom.player.buffering;

import static com.quaneto.ui.custom.player.PlayState.*;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.aa;
import com.google.android.exoplayer2.ab;
import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.extractor.e_2;
import com.google.android.exoplayer2.l;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.source.w;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.upstream.j;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.log.Logger;
import com.quaneto.ui.custom.player.BufferState;
import com.quaneto.ui.custom.player.PlayState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoPlayer {

  private final Logger logger = Logger.forInstance(this);

  /**
   * Shared by every instance and used when the constructor gets no handler, so posted listener
   * events then run on the main thread.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  private static final j bandwidthMeter = new j();

  private final Context appContext;
  private final PlayerEventListener eventListener = new PlayerEventListener();
  private final CacheSourceHolder cacheManager;
  private final aa player;
  private final VideoListener videoListener;
  private final Handler callbackHandler;
  private final com.google.android.exoplayer2.e.c trackSelector;
  // Video, audio and text renderer flags, in that order.
  private final boolean[] rendererEnabled = {true, true, true};

  /**
   * Listeners added through addListener; together with primaryListener they make up
   * bufferListeners.
   */
  private List<PlayerListener> mainListeners = new ArrayList<>();
  /**
   * Listeners added through addVideoListener; engine events reach them directly on the callback
   * thread rather than through callbackHandler.
   */
  private List<PlayerListener> videoListeners = new ArrayList<>();
  /**
   * Derived list of mainListeners plus primaryListener, rebuilt by refreshActiveListeners; it
   * receives the engine events posted via callbackHandler.
   */
  private List<PlayerListener> bufferListeners = new ArrayList<>();
  /**
   * Derived list of bufferListeners followed by videoListeners, used for the synchronous notices
   * from the control methods.
   */
  private List<PlayerListener> allListeners = new ArrayList<>();
  private PlayerListener primaryListener;

  private LoopController progressTask;
  private BufferingMonitor subtitleOutput;
  private List<PlaySource> sources = new ArrayList<>(5);
  private boolean autoStart;
  private final ab.a periodHolder = new ab.a();
  private final ab.b windowHolder = new ab.b();
  /**
   * Last position requested through prepare or seekTo, zeroed on completion and reset; it feeds
   * the resume point in handlePrepared and the restart check in shouldResetPosition.
   */
  private long currentPosition;
  private long startPosition;
  private PlayState playState = PLAY_IDLE;
  private ProgressTicker metadataOutput;
  private Uri sourceUri;
  private boolean loopPlayback;
  private Surface surface;

  /**
   * Reloads left before the watchdog stops re-arming; restored to 5 each time preparation
   * succeeds.
   */
  private int retryCount = 5;
  /**
   * Each run calls reload, whose prepare posts this runnable again, so the chain goes on until the
   * decrement takes retryCount below zero and the freshly posted copy is removed; starting from 5
   * that is six reloads.
   */
  private final Runnable reloadRunnable = new Runnable() {
    @Override
    public void run() {
      reload();
      retryCount --;
      if (retryCount < 0) callbackHandler.removeCallbacks(reloadRunnable);
    }
  };

  public VideoPlayer(Context context) {
    this(context, null);
  }

  /**
   * Keeps only the application context; a null handler selects the shared main-thread handler.
   * Both engine listeners registered here are removed again in release.
   */
  public VideoPlayer(Context context, Handler handler) {
    this.appContext = context.getApplicationContext();
    this.callbackHandler = handler == null ? mainHandler : handler;
    videoListener = new VideoListener();
    cacheManager = new CacheSourceHolder(context, context.getPackageName());
    trackSelector = new com.google.android.exoplayer2.e.c(new com.google.android.exoplayer2.e.a.a_2(bandwidthMeter));
    player = com.google.android.exoplayer2.h.a(appContext.getApplicationContext(), trackSelector);
    player.a(eventListener);
    player.a(videoListener);
    playState = PLAY_INIT;
  }

  /**
   * Builds one source per PlaySource with a fresh factory, registers eventListener for its load
   * events, clips it to start..end after converting both with c_2.b, and appends it, so playback
   * order follows the sources list.
   */
  private m buildPlaylistSource() {
    com.google.android.exoplayer2.source.f concatenating = new com.google.android.exoplayer2.source.f();
    for (PlaySource playSource : sources) {
      m mediaSource = createMediaSourceFactory().a(Uri.parse(playSource.uri));
      mediaSource.a(callbackHandler, eventListener);
      mediaSource = new ClippingMediaSource(mediaSource, c_2.b(playSource.start),
                                            c_2.b(playSource.end));
      concatenating.a(mediaSource);
    }
    return concatenating;
  }

  /**
   * Used by prepare only when sources is empty and sourceUri is set.
   */
  private m buildSingleSource() {
    m mediaSource = createMediaSourceFactory().a(sourceUri);
    mediaSource.a(callbackHandler, eventListener);
    return mediaSource;
  }

  /**
   * For each renderer index with a positive b(i).b, compares the wanted flag with the negation of
   * locationDifferences.a(i) and edits only when they differ, passing the negated flag to
   * editor.a; the editor is then applied as a whole. Nothing happens while mappedTrackInfo is
   * null, and the track-change callback calls this again so flags set earlier still take effect.
   */
  private void updateTrackSelection() {
    com.google.android.exoplayer2.e.e.a mappedTrackInfo = trackSelector.c();
    com.google.android.exoplayer2.e.c.c_2 locationDifferences = trackSelector.a();
    if (mappedTrackInfo != null) {
      com.google.android.exoplayer2.e.c.d editor = trackSelector.b();
      for (int i = 0; i < mappedTrackInfo.a(); i++) {
        if (mappedTrackInfo.b(i).b <= 0) continue;
        // Renderer types: 2 video, 1 audio, 3 text.
        switch (player.b(i)) {
          case 2:
            if (rendererEnabled[0] == !locationDifferences.a(i)) continue;
            editor.a(i, !rendererEnabled[0]);
            break;
          case 1:
            if (rendererEnabled[1] == !locationDifferences.a(i)) continue;
            editor.a(i, !rendererEnabled[1]);
            break;
          case 3:
            if (rendererEnabled[2] == !locationDifferences.a(i)) continue;
            editor.a(i, !rendererEnabled[2]);
            break;
        }
      }
      trackSelector.a(editor);
    }
  }

  /**
   * Watchdog delay for prepare: 10000 when any source path fails FileUtils.pathsExist, otherwise
   * 1000, which also covers an empty list.
   */
  private int prepareTimeout() {
    for (PlaySource source : sources) {
      if (!FileUtils.pathsExist(new String[]{source.uri})) return 10000;
    }
    return 1000;
  }

  private void refreshActiveListeners() {
    bufferListeners.clear();
    bufferListeners.addAll(mainListeners);
    if (primaryListener != null) bufferListeners.add(primaryListener);
  }

  /**
   * Rebuilds both derived lists in this order because allListeners copies bufferListeners; every
   * change to mainListeners, videoListeners or primaryListener has to go through here or the lists
   * go stale.
   */
  private void refreshAllListeners() {
    refreshActiveListeners();
    allListeners.clear();
    allListeners.addAll(bufferListeners);
    allListeners.addAll(videoListeners);
  }

  /**
   * Creates a new factory on each call, over whatever cacheManager.resolveFactory() returns at
   * that moment, configured with e_2 and two fixed settings.
   */
  private com.google.android.exoplayer2.source.j.a createMediaSourceFactory() {
    return new com.google.android.exoplayer2.source.j.a(cacheManager.resolveFactory())
        .a(new e_2()).b(1048576).a(5);
  }

  /**
   * Each video event goes to videoListeners directly on the calling thread, then to
   * bufferListeners through callbackHandler.
   */
  private final class VideoListener implements com.google.android.exoplayer2.f.h {

    @Override
    public void a(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
      logger.error("onVideoSizeChanged(width: " + width + ", height: " + height + ").");
      for (PlayerListener listener : videoListeners) listener.onVideoSizeChanged(width, height);
      // width and height are captured, so the posted notice carries this event's size even if
      // another arrives before it runs.
      callbackHandler.post(() -> notifySizeChanged(width, height));
    }

    @Override
    public void d() {
      logger.error("onRendFirstFrame");
      for (PlayerListener listener : videoListeners) listener.onFirstFrameRendered();
      callbackHandler.post(this::notifyFrameRendered);
    }

    private void notifyFrameRendered() {
      for (PlayerListener next : bufferListeners) next.onFirstFrameRendered();
    }

    private void notifySizeChanged(int width, int height) {
      for (PlayerListener next : bufferListeners) next.onVideoSizeChanged(width, height);
    }
  }

  /**
   * Handles both source load events and engine events; bufferedFraction and buffering are written
   * here on the callback thread and read later by the posted notices.
   */
  private final class PlayerEventListener implements n, t.a {

    /**
     * Loaded share of the content, 0 until ready; posted notices read this field when they run, so
     * they report the latest value rather than the one at event time.
     */
    private float bufferedFraction;
    /**
     * Set on the first buffering report and cleared on ready, so each transition is announced
     * once.
     */
    private boolean buffering;

    @Override
    public void a() {
      logger.debug("onSeeked: " + getCurrentPosition());
      for (PlayerListener listener : videoListeners) listener.onSeekComplete(getCurrentPosition());
      callbackHandler.post(this::notifyPositionChanged);
    }

    private void notifyPositionChanged() {
      for (PlayerListener next : bufferListeners) next.onSeekComplete(getCurrentPosition());
    }

    @Override
    public void a(int windowIndex, m.a mediaPeriodId) {

    }

    @Override
    public void c(int windowIndex, m.a mediaPeriodId) {

    }

    @Override
    public void b(int windowIndex, m.a mediaPeriodId) {

    }

    @Override
    public void a(int windowIndex, m.a mediaPeriodId, n.c mediaLoadData) {

    }

    @Override
    public void a_(int repeatMode) {

    }

    @Override
    public void a(boolean isLoading) {
      logger.error("onLoadingChanged--->" + isLoading);
      // Cancels the prepare watchdog, as the load error, cancel, engine error and ready paths do.
      callbackHandler.removeCallbacks(reloadRunnable);
      logger.debug("onLoadData: " + Math.round(bufferedFraction * 100) + "%");
      for (PlayerListener listener : videoListeners) listener.onBufferStateChanged(BufferState.BUFFER_LOADING, bufferedFraction);
      callbackHandler.post(this::notifyLoading);
    }

    private void notifyLoading() {
      for (PlayerListener next : bufferListeners)
        next.onBufferStateChanged(BufferState.BUFFER_LOADING, bufferedFraction);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
        case 1:
          // Only a reset begun by reset() turns this engine state into the reset-complete notice;
          // in any other PlayState it is ignored.
          if(PLAY_RESET == playState) {
            callbackHandler.removeCallbacks(reloadRunnable);
            logger.error("onReset().");
            for (PlayerListener listener : videoListeners) listener.onResetComplete();
            callbackHandler.post(() -> notifyReset());
          }
          break;
        case 2:
          logger.debug("onBuffering: " + !buffering);
          if (!buffering) {
            for (PlayerListener listener : videoListeners) listener.onBufferingChanged(buffering = true);
            callbackHandler.post(() -> notifyLoadingChanged());
          }
          // Example: content duration 60000 and position 59950 differ by 50, so control falls into
          // the completion branch; at position 50000 it breaks.
          if (Math.abs(getCurrentPosition() - getContentDuration()) > 100) break;
          // Buffering at the very end is treated as completion.
        case 4:
          // Completion is reported only from PLAY_START, so a paused or stopped player at the end
          // does not complete again. currentPosition is zeroed first, so when start runs for
          // loopPlayback its shouldResetPosition check holds and it seeks back to 0.
          if (PLAY_START == playState) {
            playState = PLAY_COMPLETE;
            currentPosition = 0;
            player.a(false);
            logger.error("onCompletion().");
            for (PlayerListener listener : videoListeners) listener.onCompletion();
            callbackHandler.post(() -> notifyCompleted());
            if (loopPlayback) {
              logger.error("onStart");
              start();
              for (PlayerListener listener : videoListeners) listener.onPlaybackStarted();
              callbackHandler.post(() -> notifyPlaybackStarted());
            }
          }
          break;
        case 3:
          // Finishes a pending prepare, then clears buffering and notifies only if it was set.
          handlePrepared();
          logger.debug("onBuffering: " + !buffering);
          if (buffering) {
            for (PlayerListener listener : videoListeners) listener.onBufferingChanged(buffering = false);
            callbackHandler.post(() -> notifyBufferingChanged());
          }
          break;
        default:
      }
    }

    private void notifyPlaybackStarted() {
      for (PlayerListener next : bufferListeners) next.onPlaybackStarted();
    }

    private void notifyCompleted() {
      for (PlayerListener next : bufferListeners) next.onCompletion();
    }

    private void notifyBufferingChanged() {
      for (PlayerListener next : bufferListeners) next.onBufferingChanged(buffering);
    }

    private void notifyLoadingChanged() {
      for (PlayerListener next : bufferListeners) next.onBufferingChanged(buffering);
    }

    private void notifyReset() {
      for (PlayerListener next : bufferListeners) next.onResetComplete();
    }

    /**
     * Called from both the ready state and timeline changes, whichever satisfies it first; the
     * PLAY_PREPARING guard plus the switch to PLAY_PREPARED make it act once per prepare. It also
     * needs player.f() to be 3 and player.a() to be true.
     */
    private void handlePrepared() {
      if (PlayState.PLAY_PREPARING == playState && 3 == player.f()) {
        if (player.a()) {
          // A successful prepare restores the full retry budget and disarms the watchdog.
          retryCount = 5;
          callbackHandler.removeCallbacks(reloadRunnable);
          // Resume point is 0 when both positions are at most 100, otherwise the larger one:
          // startPosition 5000 with currentPosition 0 gives 5000, while 80 and 40 give 0.
          seekTo(startPosition <= 100 && currentPosition <= 100 ? 0 :
                     Math.max(startPosition, currentPosition));
          playState = PLAY_PREPARED;
          logger.error("onPrepared");
          for (PlayerListener listener : videoListeners) listener.onPrepared();
          callbackHandler.post(() -> notifyPrepared());
          if (autoStart) {
            start();
            logger.error("onStart");
            for (PlayerListener listener : videoListeners) listener.onPlaybackStarted();
            callbackHandler.post(() -> notifyResumed());
          }
        }
      }
    }

    private void notifyPrepared() {
      for (PlayerListener next : bufferListeners) next.onPrepared();
    }

    private void notifyResumed() {
      for (PlayerListener next : bufferListeners) next.onPlaybackStarted();
    }

    @Override
    public void a(ab timeline, Object manifest, int reason) {
      // Timeline notices go out only when timeline.a() is false; handlePrepared runs either way,
      // since the timeline may arrive after the ready state.
      if (!timeline.a()) {
        for (PlayerListener listener : videoListeners) listener.onTimelineChanged();
        callbackHandler.post(() -> notifyTimelineReady());
      }
      handlePrepared();
    }

    private void notifyTimelineReady() {
      for (PlayerListener next : bufferListeners) next.onTimelineChanged();
    }

    @Override
    public void b(int windowIndex, m.a mediaPeriodId, n.b loadEventInfo, n.c mediaLoadData) {
      // Skipped when f holds that sentinel. Example: f 30000 over content duration 60000 gives
      // 0.5, logged as 50%. The division is in float, so a zero duration yields infinity or NaN,
      // not an exception.
      if (-9223372036854775807L != mediaLoadData.f) {
        bufferedFraction = isReady() ? ((float) mediaLoadData.f / getContentDuration()) : 0F;
        logger.debug("onLoadData: " + Math.round(bufferedFraction * 100) + "%");
        for (PlayerListener listener : videoListeners)
          listener.onBufferStateChanged(BufferState.BUFFER_END, bufferedFraction);
        callbackHandler.post(new Runnable() {
          @Override public void run() {
            for (PlayerListener next : bufferListeners)
              next.onBufferStateChanged(BufferState.BUFFER_END, bufferedFraction);
          }
        });
      }
    }

    @Override
    public void a(int windowIndex, m.a mediaPeriodId, n.b loadEventInfo, n.c mediaLoadData,
        IOException error, boolean wasCanceled) {
      // A load error disarms the watchdog but leaves playState alone; only the engine error
      // callback moves to PLAY_ERROR.
      callbackHandler.removeCallbacks(reloadRunnable);
      logger.debug("onLoadData: " + Math.round(bufferedFraction * 100) + "%");
      for (PlayerListener listener : videoListeners)
        listener.onBufferStateChanged(BufferState.BUFFER_ERROR, bufferedFraction);
      callbackHandler.post(() -> notifyBufferError());
    }

    private void notifyBufferError() {
      for (PlayerListener next : bufferListeners)
        next.onBufferStateChanged(BufferState.BUFFER_ERROR, bufferedFraction);
    }

    @Override
    public void a(int windowIndex, m.a mediaPeriodId, n.b loadEventInfo, n.c mediaLoadData) {
      // Same fraction rule as the completed-load callback, reported as BUFFER_START.
      if (-9223372036854775807L != mediaLoadData.f) {
        bufferedFraction = isReady() ? ((float) mediaLoadData.f / getContentDuration()) : 0F;
        logger.debug("onLoadData: " + Math.round(bufferedFraction * 100) + "%");
        for (PlayerListener listener : videoListeners)
          listener.onBufferStateChanged(BufferState.BUFFER_START, bufferedFraction);
        callbackHandler.post(() -> notifyBufferStart());
      }
    }

    private void notifyBufferStart() {
      for (PlayerListener next : bufferListeners)
        next.onBufferStateChanged(BufferState.BUFFER_START, bufferedFraction);
    }

    @Override
    public void c(int windowIndex, m.a mediaPeriodId, n.b loadEventInfo, n.c mediaLoadData) {
      callbackHandler.removeCallbacks(reloadRunnable);
      logger.debug("onLoadData: " + Math.round(bufferedFraction * 100) + "%");
      for (PlayerListener listener : videoListeners)
        listener.onBufferStateChanged(BufferState.BUFFER_CANCEL, bufferedFraction);
      callbackHandler.post(() -> notifyBufferCancel());
    }

    private void notifyBufferCancel() {
      for (PlayerListener next : bufferListeners)
        next.onBufferStateChanged(BufferState.BUFFER_CANCEL, bufferedFraction);
    }

    /**
     * PLAY_ERROR lets prepare run again, because only PREPARING and PREPARED block it.
     */
    @Override
    public void a(ExoPlaybackException error) {
      callbackHandler.removeCallbacks(reloadRunnable);
      playState = PLAY_ERROR;
      String details = "onError(code: " + error.type + ", e: " + error + ").";
      logger.error(details);
      for (PlayerListener listener : videoListeners)
        listener.onError(error.type, error);
      callbackHandler.post(() -> notifyPlaybackError(error));
    }

    private void notifyPlaybackError(ExoPlaybackException error) {
      for (PlayerListener next : bufferListeners)
        next.onError(error.type, error);
    }

    @Override
    public void a(w trackGroups, com.google.android.exoplayer2.e.g trackSelections) {
      // Track groups changed, so the renderer flags are reapplied to the new tracks.
      updateTrackSelection();
    }

    @Override
    public void a(s playbackParameters) {

    }
  }

  /**
   * Returns null for an index at or past the end; a negative index still throws from
   * ArrayList.get.
   */
  public PlaySource getSource(int index) {
    return index < sources.size() ? sources.get(index) : null;
  }

  public void setVolume(float volume) {
    player.a(volume);
  }

  /**
   * Shares one lazily created ProgressTicker with startProgressTracking and setSubtitleCallback,
   * so the interval set here applies to all of them.
   */
  public void setMetadataCallback(int interval, ProgressTicker.ProgressListener listener) {
    ensureMetadataOutput();
    metadataOutput.setInterval(interval);
    metadataOutput.addListener(listener);
  }

  /**
   * Creates the LoopController once and resets it on later calls, so repeated calls reuse one
   * controller.
   */
  public void startProgressTracking(long start, long end, int interval) {
    ensureMetadataOutput();
    if (progressTask == null) {
      progressTask = new LoopController(this, metadataOutput, start, end, interval);
    } else {
      progressTask.reset(start, end, interval);
    }
  }

  /**
   * The surface is kept so reload can hand it to the engine again after stop.
   */
  public void setSurface(Surface surface) {
    logger.error("setSurface()--->" + surface);
    this.surface = surface;
    player.a(surface);
  }

  public void setPrimaryListener(PlayerListener primaryListener) {
    this.primaryListener = primaryListener;
    refreshAllListeners();
  }

  /**
   * Each call builds a new BufferingMonitor over the shared ticker, replacing the previous
   * reference.
   */
  public void setSubtitleCallback(BufferingMonitor.BufferingListener listener) {
    ensureMetadataOutput();
    this.subtitleOutput = new BufferingMonitor(this, metadataOutput, listener);
  }

  /**
   * Replaces all sources with one entry (start 0, end Long.MIN_VALUE) and stops without preparing.
   * For http and https paths cacheManager.getDataSource is called first and its result discarded.
   */
  public void setSource(String videoPath) {
    sources.clear();
    if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) cacheManager.getDataSource(videoPath);
    sources.add(new PlaySource(videoPath, 0, Long.MIN_VALUE));
    stop();
  }

  public void setLoopPlayback(boolean loopPlayback) {
    this.loopPlayback = loopPlayback;
  }

  /**
   * Only a real change to at least one flag triggers updateTrackSelection; passing true for all
   * three from the defaults does nothing.
   */
  public void setRendererEnabled(boolean videoEnabled, boolean audioEnabled, boolean textEnabled) {
    boolean enabled = false;
    if (rendererEnabled[0] != videoEnabled) { rendererEnabled[0] = videoEnabled; enabled = true; }
    if (rendererEnabled[1] != audioEnabled) { rendererEnabled[1] = audioEnabled; enabled = true; }
    if (rendererEnabled[2] != textEnabled) { rendererEnabled[2] = textEnabled; enabled = true; }
    if (enabled) updateTrackSelection();
  }

  private void ensureMetadataOutput() {
    if (metadataOutput == null) metadataOutput = new ProgressTicker(this, callbackHandler);
  }

  /**
   * Appends without stopping or rebuilding; the new entries take effect at the next prepare.
   */
  public void addSources(PlaySource... params) {
    sources.addAll(Arrays.asList(params));
  }

  public boolean isCaching() {
    return cacheManager.isCached();
  }

  /**
   * Returns false while preparing or prepared. startPosition and currentPosition are overwritten
   * before the source check, so a call with no sources returns false yet still changes them. A
   * non-empty sources list wins over sourceUri.
   */
  public boolean prepare(long startPosition) {
    if (PLAY_PREPARING != playState
        && PLAY_PREPARED != playState) {
      this.startPosition = currentPosition = startPosition;
      callbackHandler.removeCallbacks(reloadRunnable);
      if (!sources.isEmpty() || sourceUri != null) {
        logger.start();
        player.a(sources.isEmpty() ? buildSingleSource() : buildPlaylistSource(), true, true);
        playState = PLAY_PREPARING;
        callbackHandler.postDelayed(reloadRunnable, prepareTimeout());
        logger.error("prepare: " + startPosition);
        for (PlayerListener listener : allListeners) listener.onPrepare(startPosition);
        return true;
      }
    }
    return false;
  }

  /**
   * Maps a content-wide position to a window and an offset inside it by adding up c() per window.
   * With window values 10000 and 20000, position 25000 passes window 0 and seeks to 15000 in
   * window 1; position 40000 runs past both, falls back to window 1 with offset 10000, and seeks
   * to 30000 there.
   */
  public void seekTo(long position) {
    if (isSeekable()) {
      ab timeline = player.n();
      long offset = 0;
      int windowIndex = 0;
      // Find the window holding the position; past the end, fall back to the last window.
      while (true) {
        if (windowIndex >= timeline.b()) {
          windowIndex = windowIndex - 1;
          offset -= timeline.a(windowIndex, windowHolder).c();
          break;
        }
        if (timeline.a(windowIndex, windowHolder).c() + offset > position) break;
        offset += timeline.a(windowIndex, windowHolder).c();
        windowIndex ++;
      }
      player.a(windowIndex, position - offset);
      // currentPosition keeps the requested value even when it lies past the end.
      currentPosition = position;
      logger.error("seek: " + position);
      // onSeek fires at request time; onSeekComplete comes later from the engine callback.
      for (PlayerListener listener : allListeners) listener.onSeek(position);
    }
  }

  /**
   * Package-private; the listener then gets both posted engine events and the synchronous control
   * notices.
   */
  final void addListener(PlayerListener listener) {
    mainListeners.add(listener);
    refreshAllListeners();
  }

  public void setCacheKey(String key) {
    cacheManager.setCacheDirectory(key);
  }

  public void setRepeatMode(boolean repeat) {
    player.a(repeat ? 1 : 0);
  }

  public boolean prepareFromStart() {
    return prepare(0);
  }

  /**
   * Order-sensitive, element-wise equals comparison; a different count fails at once.
   */
  boolean isSameSources(PlaySource... params) {
    if (params.length != sources.size()) return false;
    for (int i = 0; i < sources.size(); i ++)
      if (!params[i].equals(sources.get(i))) return false;
    return true;
  }

  public l getVideoFormat() {
    return isReady() ? player.e() : null;
  }

  /**
   * Package-private; the listener then gets engine events directly on the callback thread plus the
   * synchronous control notices.
   */
  final void addVideoListener(PlayerListener listener) {
    videoListeners.add(listener);
    refreshAllListeners();
  }

  public long getDuration() {
    return isReady() ? player.d() : -1L;
  }

  public int getAudioSessionId() {
    return player.getAudioSessionId();
  }

  /**
   * Adds c() of every window before the current index g() to h(), giving a position across the
   * whole playlist: window 2 after windows of 10000 and 20000, with h() 500, gives 30500. When not
   * ready it returns the content duration if completed, else 0.
   */
  public long getCurrentPosition() {
    ab timeline = player.n();
    int windowIndex = player.g();
    long duration = 0;
    for (int i = 0; !timeline.a() && i < windowIndex; i ++)
      duration += timeline.a(i, windowHolder).c();
    return isReady() ? duration + player.h() :
               PLAY_COMPLETE == getPlayState() ? getContentDuration() : 0;
  }

  /**
   * Sums c() over all windows; when that sum is 0 it falls back to the sum of each PlaySource's
   * getDuration.
   */
  public long getContentDuration() {
    ab timeline = player.n();
    long duration = 0;
    for (int i = 0; i < timeline.b(); i ++)
      duration += timeline.a(i, windowHolder).c();
    if (duration == 0) for (PlaySource source : sources) duration += source.getDuration();
    return duration;
  }

  public PlayState getPlayState() {
    return playState;
  }

  public boolean hasSources() {
    return !sources.isEmpty();
  }

  /**
   * Depends on PlayState declaration order: every state declared at or after PLAY_PREPARED counts,
   * and player.f() must be 3; reordering the enum changes this and isSeekable.
   */
  public boolean isReady() {
    return PLAY_PREPARED.ordinal() <= playState.ordinal()
               && 3 == player.f();
  }

  public boolean isPreparing() {
    return PLAY_PREPARING == playState;
  }

  public boolean isSeekable() {
    return PLAY_PREPARED.ordinal() <= playState.ordinal()
               && player.a();
  }

  public boolean isPlaying() {
    return isReady() && player.j();
  }

  /**
   * Does nothing until seekable; otherwise flips between pause and start.
   */
  public void togglePlayback() {
    if (!isSeekable()) return;
    if (isPlaying()) {
      pause();
    } else {
      start();
    }
  }

  /**
   * Returns false while preparing, already started, reset, or when player.j() is true. Other
   * states, including PLAY_STOP and PLAY_ERROR, go ahead, first seeking to 0 when
   * shouldResetPosition holds, so a finished clip restarts from the beginning.
   */
  public boolean start() {
    if (PLAY_PREPARING == playState) {
      logger.error("Please call start while prepared invoked");
      return false;
    }
    if (PLAY_START == playState
            || PLAY_RESET == playState
            || player.j()) {
      return false;
    }
    if (shouldResetPosition()) {
      seekTo(0);
    }
    player.a(true);
    logger.error("start");
    playState = PLAY_START;
    for (PlayerListener listener : allListeners) listener.onStart();
    return true;
  }

  /**
   * Needs isReady, so pausing before preparation completes is a no-op that notifies nobody.
   */
  public void pause() {
    if (PLAY_PAUSE != playState && isReady()) {
      player.a(false);
      playState = PLAY_PAUSE;
      logger.error("pause");
      for (PlayerListener listener : allListeners) listener.onPause();
    }
  }

  /**
   * pause runs first, so a ready player's listeners see onPause before onStop; disarming the
   * watchdog keeps a stopped player from being reloaded.
   */
  public void stop() {
    if (PLAY_STOP != playState) {
      pause();
      callbackHandler.removeCallbacks(reloadRunnable);
      playState = PLAY_STOP;
      player.b(true);
      logger.error("stop");
      for (PlayerListener listener : allListeners) listener.onStop();
    }
  }

  /**
   * Clears sources and positions before stop, then overrides PLAY_STOP with PLAY_RESET, which the
   * engine's state-1 report turns into onResetComplete. A later prepare returns false unless
   * sources are added again or sourceUri is set.
   */
  public void reset() {
    if (PLAY_RESET != playState) {
      callbackHandler.removeCallbacks(reloadRunnable);
      sources.clear();
      startPosition = currentPosition = 0;
      stop();
      playState = PLAY_RESET;
      logger.error("reset");
      for (PlayerListener listener : allListeners) listener.onReset();
    }
  }

  /**
   * Run by the watchdog: stops, reattaches the stored surface and prepares from position 0, so the
   * earlier startPosition is lost.
   */
  public void reload() {
    logger.error("reload");
    stop();
    setSurface(surface);
    prepareFromStart();
  }

  /**
   * Runs reset first so listeners still see onReset, then unregisters both engine listeners and
   * clears the listener lists before player.c() and PLAY_RELEASE.
   */
  public void release() {
    reset();
    logger.error("release");
    player.o();
    player.b(videoListener);
    player.b(eventListener);
    primaryListener = null;
    mainListeners.clear();
    bufferListeners.clear();
    player.c();
    playState = PLAY_RELEASE;
    if (metadataOutput != null)
      metadataOutput.removeListener(null);
    callbackHandler.removeCallbacks(null);
  }

  /**
   * True when currentPosition is 0 and either the player completed or the position is within 50 of
   * the content duration; after completion, which zeroes currentPosition, it always holds.
   */
  public boolean shouldResetPosition() {
    return (Math.abs(getContentDuration() - getCurrentPosition()) < 50 || PLAY_COMPLETE == playState)
               && 0 == currentPosition;
  }

  public void flushLog() {
    logger.disable();
  }
}
