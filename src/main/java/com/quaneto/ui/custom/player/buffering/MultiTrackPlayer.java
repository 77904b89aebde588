/*
 * Runs up to four VideoPlayer instances side by side, one per track, each created on first use.
 * Track 0 is the primary, and setDataSource must run before addSource. addSource sizes another
 * track's source list against the primary's duration and reloads that track only when the list
 * changes. Group calls such as seekTo, startAll, pauseAll and releaseAll loop over every player
 * created so far. Each player reports to its own TrackListener, which checks whether all players
 * with sources have reached the same state. Only then does it post one callback to the external
 * listener on the handler.
 */
package com.quaneto.ui.custom.player.buffering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaneto.tools.log.Logger;
import com.quaneto.tools.media.MediaMetadataUtils;
import com.quaneto.ui.custom.player.PlayState;

import java.util.ArrayList;

/**
 * Drives up to four {@link VideoPlayer} tracks in parallel. Track 0 holds the
 * primary source; the other tracks are sized against its duration.
 */
public class MultiTrackPlayer {

    private final Marker[] preparedHistory = new Marker[3];

    // Logger for diagnostic output.
    private final Logger log = Logger.forObject(this);
    // The four managed player instances, one per media track.
    private final VideoPlayer[] players = new VideoPlayer[4];
    // Handler used to dispatch listener callbacks.
    private final Handler handler;

    // Whether to automatically start playback when all tracks are prepared.
    private boolean playWhenReady;


    // Context used to create VideoPlayer instances.
    private final Context context;
    // External callback, notified once every track reports the same state.
    private PlayerListener listener;

    /**
     * Creates a multi-track player.
     *
     * @param context context for creating VideoPlayer instances.
     * @param handler handler for callbacks (null uses one on the main looper).
     */
    public MultiTrackPlayer(Context context, Handler handler) {
        this.context = context;
        // All aggregated callbacks are posted to this handler, so the external listener runs on
        // its thread.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the player for a track lazily and attaches a TrackListener bound to that index;
     * later calls return the same instance. Indices outside 0 to 3 throw
     * ArrayIndexOutOfBoundsException.
     */
    private VideoPlayer getOrCreatePlayer(int index) {
        if (players[index] == null) {
            players[index] = new VideoPlayer(context, handler);
            players[index].setRendererEnabled(false, true, false);
            players[index].addListener(new TrackListener(index));
        }
        return players[index];
    }

    /**
     * Sets the sources of a track: the source from offset to its end and, in
     * repeat mode, further copies until the primary source's duration is covered.
     */
    public MultiTrackPlayer addSource(int trackId, String dataSource, long offset, long sourceDuration, boolean repeatMode, long targetWidth) {
        VideoPlayer mainPlayer = players[0];
        // The primary player must exist first, because its first source's duration may be read
        // below.
        if (mainPlayer == null) throw new IllegalStateException("必须先通过setDataSource设置主播放源");
        VideoPlayer trackPlayer = getOrCreatePlayer(trackId);

        // Long.MIN_VALUE means the duration is unknown and is read from the media. A result of 0
        // is logged and leaves the track unchanged.
        long sourceDur = sourceDuration == Long.MIN_VALUE ? 0 : sourceDuration;
        if (sourceDuration == Long.MIN_VALUE) {
            sourceDur = MediaMetadataUtils.getDuration(dataSource);
            if (sourceDur == 0) {
                log.debug(String.format("获取到轨道%s输入源%s长度为0", trackId, dataSource));
                return this;
            }
        }

        // targetWidth is used as the duration to fill. Long.MIN_VALUE triggers the same lookup,
        // this time on the primary player's first source.
        long mainDur = targetWidth == Long.MIN_VALUE ? 0 : targetWidth;
        if (targetWidth == Long.MIN_VALUE) {
            mainDur = MediaMetadataUtils.getDuration(mainPlayer.getSource(0).uri);
            if (mainDur == 0) {
                log.debug(String.format("获取到主输入源%s长度为0", dataSource));
                return this;
            }
        }

        // Only the part after offset plays, and it must last at least 100 ms, or
        // IllegalArgumentException is thrown.
        long effectiveDuration = sourceDur - offset;
        if (effectiveDuration < 100) throw new IllegalArgumentException("导入媒体长度不得小于100ms");

        final ArrayList<PlaySource> sources = new ArrayList<>();
        // A source shorter than the target plays whole from offset. In repeat mode it is copied
        // until the target is covered. Example: target 10000, source 3000, offset 0 gives
        // effective 3000 and remaining 7000. That yields two more full copies, then a tail source
        // from 0 to 1000, for a total of 10000. A tail of 100 ms or less is dropped, and without
        // repeat mode the track holds just the one copy.
        if (mainDur > effectiveDuration) {
            sources.add(new PlaySource(dataSource, offset, sourceDur));
            if (repeatMode) {
                long remaining = mainDur - effectiveDuration;
                for (int i = 0; i < remaining / effectiveDuration; i++) {
                    sources.add(new PlaySource(dataSource, offset, sourceDur));
                }
                long tail = remaining % effectiveDuration;
                if (tail > 100) {
                    sources.add(new PlaySource(dataSource, offset, offset + tail));
                }
            }
        } else {
            // A source at least as long as the target is cut to the target length from offset; for
            // example, offset 500 and target 4000 give 500 to 4500.
            sources.add(new PlaySource(dataSource, offset, offset + mainDur));
        }
        PlaySource[] merged = new PlaySource[sources.size()];
        sources.toArray(merged);
        // Resetting only when isSameSources reports a difference lets repeated calls with the same
        // arguments leave the track alone.
        if (!trackPlayer.isSameSources(merged)) {
            trackPlayer.reset();
            trackPlayer.addSources(merged);
        }
        return this;
    }

    public MultiTrackPlayer addSource(int trackIndex, String sourceUrl, boolean loop) {
        // Uses offset 0 and reads both durations from the media.
        return addSource(trackIndex, sourceUrl, 0, Long.MIN_VALUE, loop, Long.MIN_VALUE);
    }

    public void setVolume(int trackId, float volume) {
        // Tracks not created yet are skipped without error.
        VideoPlayer p = players[trackId];
        if (p != null) {
            p.setVolume(volume);
        }
    }

    public void setSegmentListener(int track, ProgressTicker.ProgressListener listener) {
        // Registered on the primary player together with the track index; the primary player is
        // created if needed.
        VideoPlayer p = getOrCreatePlayer(0);
        p.setMetadataCallback(track, listener);
    }

    public void setListener(PlayerListener _listener) {
        this.listener = _listener;
    }

    public void setBufferingListener(BufferingMonitor.BufferingListener listener) {
        VideoPlayer p = getOrCreatePlayer(0);
        // Also goes to the primary player, which is created if needed.
        p.setSubtitleCallback(listener);
    }

    /**
     * Sets the data source of the primary player.
     */
    public void setDataSource(String source) {
        final VideoPlayer p = getOrCreatePlayer(0);
        p.setSource(source);
    }

    /**
     * Sets whether playback starts automatically once every track is prepared.
     */
    public void setLooping(boolean looping) {
        playWhenReady = looping;
    }

    /**
     * Seeks all players to the primary player's current position.
     */
    public boolean seekToCurrent() {
        return seekTo(getCurrentPosition());
    }

    /**
     * Seeks all players to the given position, then prepares each player
     * that has sources but is not ready yet.
     */
    public boolean seekTo(long seekPosition) {
        // Move every player to the new position.
        setPosition(seekPosition);
        // Whether any of the prepare calls returned true.
        boolean reprepared = false;
        // Only players that have sources but are not ready are prepared at the new position. The
        // result is true if any prepare returned true, and false when none needed it.
        for (final VideoPlayer mediaPlayer : players) {
            if (mediaPlayer != null && mediaPlayer.hasSources() && !mediaPlayer.isReady()) {
                reprepared |= mediaPlayer.prepare(seekPosition);
            }
        }
        return reprepared;
    }

    /**
     * Returns the current playback position of the primary player.
     */
    public long getCurrentPosition() {
        // Creates the primary player if it does not exist yet; getDuration does the same.
        return getOrCreatePlayer(0).getCurrentPosition();
    }

    /**
     * Seeks every existing player to the given time.
     */
    public MultiTrackPlayer setPosition(long time) {
        for (VideoPlayer p : players) {
            if (p != null) p.seekTo(time);
        }
        return this;
    }

    /**
     * Returns the primary player's content duration.
     */
    public long getDuration() {
        return getOrCreatePlayer(0).getContentDuration();
    }

    /**
     * Returns whether any player is playing.
     */
    public boolean isAnyBuffering() {
        final VideoPlayer[] idleHistory = players;
        // Checks isPlaying on each created player and returns at the first one that plays.
        for (VideoPlayer p : idleHistory) {
            if (p != null && p.isPlaying()) return true;
        }
        return false;
    }

    /**
     * Toggles playback on all active players.
     */
    public void reset() {
        for (VideoPlayer p : players) {
            if (p != null) p.togglePlayback();
        }
    }

    /**
     * Starts all players. Returns true if every start succeeded.
     */
    public boolean startAll() {
        final VideoPlayer[] playerArray = players;
        // Every created player is started even after one fails, because each result is combined
        // after its call. With no players created, the result is true.
        boolean old = true;
        for (VideoPlayer player:playerArray) {
            if (player != null) {
                final boolean preparedResult = player.start();
                old &= preparedResult;
            }
        }
        return old;
    }

    /**
     * Pauses all active players.
     */
    public void pauseAll() {
        for (VideoPlayer p : players) {
            if (p != null) p.pause();
        }
    }

    /**
     * Stops all active players.
     */
    public void stopAll() {
        for (VideoPlayer p : players) {
            if (p != null) p.stop();
        }
    }

    /**
     * Resets all active players.
     */
    public void resetAll() {
        for (VideoPlayer p : players) {
            if (p != null) p.reset();
        }
    }

    /**
     * Releases all player instances.
     */
    public void releaseAll() {
        for (VideoPlayer p : players) {
            if (p != null) p.release();
        }
    }

    /**
     * One instance per player; index only labels log lines, and each handler scans all players
     * rather than just its own.
     */
    private final class TrackListener extends PlayerListener {
        private final int index;

        /**
         * @param index track index this listener reports for.
         */
        private TrackListener(int index) {
            this.index = index;
        }

        /**
         * Each helper forwards to the matching external callback and runs inside a handler post.
         * notifyBuffering calls onResetComplete, and notifyIdle calls onStop.
         */
        private void notifyError(int code, Exception e) {
            listener.onError(code, e);
        }

        private void notifyReset() {
            listener.onReset();
        }

        private void notifyBuffering() {
            listener.onResetComplete();
        }

        private void notifyIdle() {
            listener.onStop();
        }

        private void notifyPause() {
            listener.onPause();
        }

        private void notifyStart() {
            listener.onStart();
        }

        private void notifyComplete() {
            listener.onCompletion();
        }

        @Override
        public void onPrepared() {
            log.debug("onPrepared()--->" + index);
            // A player counts as ready when isReady or isSeekable holds; players without sources
            // are skipped. Example: with tracks 0 and 1 loaded, track 0's report finds track 1 not
            // ready and does nothing. Track 1's later report then posts the callback.
            boolean allReady = true;
            for (final VideoPlayer player:players) {
                if (player != null && player.hasSources()) {
                    // Logs each player's state and its seekable and prepared flags, which shows
                    // which track keeps the aggregate from firing.
                    StringBuilder info = new StringBuilder();
                    info.append(player.getClass().getSimpleName())
                            .append("@")
                            .append(player.hashCode())
                            .append(": state--->").append(player.getPlayState())
                            .append("; seekable--->").append(player.isSeekable())
                            .append("; prepared--->").append(player.isReady());
                    log.debug(info.toString());
                    allReady &= player.isReady()|| player.isSeekable();
                }
            }
            if (allReady && listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPrepared();
                        // With playWhenReady set, every player is started, and this listener's
                        // onStart then runs the all-started check itself.
                        if (playWhenReady) {
                            startAll();
                            onStart();
                        }
                    }
                });
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }

        @Override
        public void onError(int code, Exception e) {
            // Errors are not aggregated: each track's error is posted as soon as it arrives.
            if (listener != null)
                handler.post(() -> notifyError(code, e));
        }

        @Override
        public void onBufferingChanged(boolean buffering) {
            super.onBufferingChanged(buffering);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Posts only when every player with sources is in PLAY_START, so the report of the
            // last player to start triggers it.
            boolean allStarted = true;
            for (final VideoPlayer player:players) {
                if (player != null && player.hasSources()) {
                    allStarted &= (PlayState.PLAY_START == player.getPlayState());
                }
            }
            if (allStarted && listener != null)
                handler.post(() -> notifyStart());
        }

        @Override
        public void onPause() {
            super.onPause();
            // Same scan as onStart, checked against PLAY_PAUSE.
            boolean allPaused = true;
            for (VideoPlayer player:players) {
                if (player != null && player.hasSources()) {
                    allPaused &= (PlayState.PLAY_PAUSE == player.getPlayState());
                }
            }
            if (allPaused && listener != null)
                handler.post(() -> notifyPause());
        }

        @Override
        public void onStop() {
            super.onStop();
            // Same scan, checked against PLAY_STOP; the external listener hears onStop.
            boolean allStopped = true;
            for (VideoPlayer player : players) {
                if (player != null&& player.hasSources()) {
                    allStopped &= (PlayState.PLAY_STOP == player.getPlayState());
                }
            }
            if (allStopped && listener != null)
                handler.post(() -> notifyIdle());
        }

        @Override
        public void onCompletion() {
            log.debug("onCompletion()--->" + index);
            // Same scan, checked against PLAY_COMPLETE; the external listener hears onCompletion.
            boolean allCompleted = true;
            for (VideoPlayer player:players) {
                if (player != null && player.hasSources()) {
                    allCompleted &= (PlayState.PLAY_COMPLETE == player.getPlayState());
                }
            }
            if (allCompleted && listener != null) {
                handler.post(() -> notifyComplete());
            }

        }

        @Override
        public void onReset() {
            // Unlike the other scans, every created player counts here, with or without sources,
            // and all of them must be in PLAY_RESET.
            boolean allStopped = true;
            for (final VideoPlayer player:players) {
                if (player != null) {
                    allStopped &= (PlayState.PLAY_RESET == player.getPlayState());
                }
            }
            if (allStopped&& listener != null) {
                handler.post(() -> notifyReset());
            }

        }

        @Override
        public void onResetComplete() {
            super.onResetComplete();
            // Same scan as onReset, but the post reaches the external onResetComplete.
            boolean allStopped = true;
            for (final VideoPlayer player:players) {
                if (player != null) {
                    allStopped &= (PlayState.PLAY_RESET == player.getPlayState());
                }
            }
            if (allStopped&& listener != null) {
                handler.post(() -> notifyBuffering());
            }

        }
    }

    private class Marker {
    }
}
