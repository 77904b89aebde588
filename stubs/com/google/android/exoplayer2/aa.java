// Stand-in for ExoPlayer's SimpleExoPlayer, written from its callers: plays a media source through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.e.c;
import com.google.android.exoplayer2.e.e;
import com.google.android.exoplayer2.e.g;
import com.google.android.exoplayer2.f.h;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.source.j;
import com.google.android.exoplayer2.source.m;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.source.w;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each playlist entry is a clip of one media; one MediaPlayer per media serves all its entries.
 * Player events are posted to the looper the player was made on; video events come straight from
 * MediaPlayer; load events go through the handler each source listener was added with.
 */
public final class aa {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    // Renderer types by renderer index: 0 video (2), 1 audio (1), 2 text (3).
    private static final int[] RENDERER_TYPES = {2, 1, 3};

    private interface Event<L> {
        void to(L listener);
    }

    private static final class Window {
        final j source;
        // Clip bounds in the media; a negative end means the end of the media.
        final long startMs, endMs;
        MediaPlayer player;

        Window(j source, long startMs, long endMs) {
            this.source = source;
            this.startMs = startMs;
            this.endMs = endMs;
        }

        long duration() {
            long mediaMs = player.getDuration();
            return Math.max(0, (endMs < 0 ? mediaMs : Math.min(endMs, mediaMs)) - startMs);
        }
    }

    private final Context context;
    private final c trackSelector;
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<t.a> listeners = new CopyOnWriteArrayList<>();
    private final List<h> videoListeners = new CopyOnWriteArrayList<>();
    private final List<Window> windows = new ArrayList<>();
    private final Map<String, MediaPlayer> players = new HashMap<>();
    private final Set<MediaPlayer> prepared = new HashSet<>();
    // Empty until every media is prepared.
    private ab timeline = new ab(new long[0]);
    // 1 idle, 2 buffering, 3 ready, 4 ended.
    private int state = 1;
    private int window;
    private boolean playWhenReady, looping, loading, seeking, userSeek;
    private float volume = 1f;
    private Surface surface;

    // Moves on to the next entry when playback reaches the end of a clip.
    private final Runnable clipWatcher = new Runnable() {
        @Override
        public void run() {
            Window w = current();
            if (state != 3 || !playWhenReady || w == null) return;
            if (!seeking && w.endMs >= 0 && w.player.getCurrentPosition() >= w.endMs) advance();
            handler.postDelayed(this, 10);
        }
    };

    aa(Context context, c trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
        trackSelector.init(this);
    }

    public void a(t.a listener) {
        listeners.add(listener);
    }

    public void b(t.a listener) {
        listeners.remove(listener);
    }

    public void a(h listener) {
        videoListeners.add(listener);
    }

    public void b(h listener) {
        videoListeners.remove(listener);
    }

    /** Whether the current entry can be seeked in: it can once the media is prepared. */
    public boolean a() {
        return !timeline.a();
    }

    /** Told to the listeners at once: the callers change it from inside their state callback. */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
        for (t.a x : listeners) x.a(playWhenReady, state);
    }

    public void a(float volume) {
        this.volume = volume;
        applyRenderers();
    }

    /** Repeat mode as the callers pass it: 1 repeats the playlist, any other value plays it once. */
    public void a(final int repeatMode) {
        looping = repeatMode == 1;
        post(x -> x.a_(repeatMode));
    }

    public void a(Surface surface) {
        this.surface = surface;
        applyRenderers();
    }

    /** Clears the video surface. */
    public void o() {
        a((Surface) null);
    }

    public void a(int windowIndex, long positionMs) {
        if (timeline.a()) return;
        userSeek = true;
        switchTo(windowIndex, positionMs);
        if (state == 4) {
            state = 3;
            updatePlaying();
            notifyState();
        }
    }

    /** Prepares source from its start; the stand-in always resets position and state. */
    public void a(m source, boolean resetPosition, boolean resetState) {
        forget();
        addWindows(source);
        state = 2;
        notifyState();
        setLoading(true);
        for (int i = 0; i < windows.size(); i++) {
            final int index = i;
            sendLoad(i, x -> x.a(index, new m.a(), new n.b(), new n.c(0)));
        }
        try {
            for (Window w : windows) {
                String key = w.source.uri.toString();
                w.player = players.get(key);
                if (w.player == null) {
                    players.put(key, w.player = new MediaPlayer());
                    open(w.player, w.source);
                }
            }
        } catch (IOException | RuntimeException e) {
            fail(0, e);
        }
    }

    public int b(int renderer) {
        return RENDERER_TYPES[renderer];
    }

    /** Stops; MediaPlayer has to be prepared again anyway, so the media is always let go. */
    public void b(boolean reset) {
        if (timeline.a()) {
            for (int i = 0; i < windows.size(); i++) {
                final int index = i;
                sendLoad(i, x -> x.c(index, new m.a(), new n.b(), new n.c(TIME_UNSET)));
            }
        }
        forget();
        setLoading(false);
        notifyState();
    }

    public void c() {
        forget();
    }

    /** Duration of the current entry in ms. */
    public long d() {
        return timeline.a() ? TIME_UNSET : current().duration();
    }

    /** Size of the video, or null without one. */
    public l e() {
        MediaPlayer player = timeline.a() ? null : current().player;
        return player == null || player.getVideoWidth() == 0 ? null
                : new l(player.getVideoWidth(), player.getVideoHeight());
    }

    public int f() {
        return state;
    }

    /** Audio session of the current entry's MediaPlayer, 0 without one. */
    public int getAudioSessionId() {
        MediaPlayer player = timeline.a() ? null : current().player;
        return player == null ? 0 : player.getAudioSessionId();
    }

    public int g() {
        return window;
    }

    /** Position in the current entry in ms. */
    public long h() {
        if (timeline.a()) return 0;
        Window w = current();
        return Math.max(0, Math.min(w.player.getCurrentPosition() - w.startMs, w.duration()));
    }

    public boolean j() {
        return playWhenReady;
    }

    public ab n() {
        return timeline;
    }

    /** The tracks of the current media by renderer (for the track selector), null before it is prepared. */
    public e.a mappedTrackInfo() {
        if (timeline.a()) return null;
        int[] counts = new int[RENDERER_TYPES.length];
        for (MediaPlayer.TrackInfo info : current().player.getTrackInfo()) {
            int type = info.getTrackType();
            if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) counts[0]++;
            else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) counts[1]++;
            else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                    || type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) counts[2]++;
        }
        return new e.a(counts);
    }

    /** Applies surface and volume, minus the renderers the track selector switched off. */
    public void applyRenderers() {
        Window w = current();
        if (w == null || w.player == null) return;
        c.c_2 parameters = trackSelector.a();
        w.player.setSurface(parameters.a(0) ? null : surface);
        float v = parameters.a(1) ? 0 : volume;
        w.player.setVolume(v, v);
    }

    private Window current() {
        return windows.isEmpty() ? null : windows.get(window);
    }

    private void addWindows(m source) {
        if (source instanceof f) {
            for (m s : ((f) source).sources) addWindows(s);
        } else if (source instanceof ClippingMediaSource) {
            ClippingMediaSource clip = (ClippingMediaSource) source;
            windows.add(new Window((j) clip.source, clip.startUs / 1000, clip.endUs / 1000));
        } else {
            windows.add(new Window((j) source, 0, -1));
        }
    }

    private void open(MediaPlayer player, j source) throws IOException {
        player.setOnPreparedListener(this::onPrepared);
        player.setOnErrorListener((mp, what, extra) -> {
            fail(timeline.a() ? 0 : 1, new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        player.setOnCompletionListener(mp -> {
            if (current() != null && mp == current().player) advance();
        });
        player.setOnSeekCompleteListener(mp -> {
            seeking = false;
            if (userSeek) post(t.a::a);
            userSeek = false;
        });
        player.setOnBufferingUpdateListener(this::buffered);
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (current() != null && mp == current().player)
                for (h l : videoListeners) l.a(width, height, 0, 1f);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (current() == null || mp != current().player) return false;
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                for (h l : videoListeners) l.d();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && state == 3) {
                state = 2;
                notifyState();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == 2 && !timeline.a()) {
                state = 3;
                updatePlaying();
                notifyState();
            }
            return true;
        });
        source.dataSourceFactory.open(context, player, source.uri);
        player.prepareAsync();
    }

    private void onPrepared(MediaPlayer player) {
        prepared.add(player);
        for (Window w : windows) if (!prepared.contains(w.player)) return;
        long[] durations = new long[windows.size()];
        for (int i = 0; i < durations.length; i++) durations[i] = windows.get(i).duration();
        final ab ready = timeline = new ab(durations);
        state = 3;
        switchTo(window, 0);
        int tracks = 0;
        e.a info = mappedTrackInfo();
        for (int i = 0; i < info.a(); i++) tracks += info.b(i).b;
        final w trackGroups = new w(tracks);
        post(x -> x.a(ready, null, 0));
        post(x -> x.a(trackGroups, new g()));
        setLoading(false);
        // Local media is loaded whole once prepared; network media reports its own progress.
        for (Map.Entry<String, MediaPlayer> e : players.entrySet())
            if (!e.getKey().startsWith("http")) buffered(e.getValue(), 100);
        notifyState();
    }

    /** Reports how far player has loaded, in ms of the playlist, to each of its entries' listeners. */
    private void buffered(MediaPlayer player, int percent) {
        if (timeline.a()) return;
        long offset = 0, loadedMs = (long) percent * player.getDuration() / 100;
        for (int i = 0; i < windows.size(); i++) {
            Window w = windows.get(i);
            long duration = w.duration();
            if (w.player == player) {
                final int index = i;
                final long f = offset + Math.max(0, Math.min(loadedMs - w.startMs, duration));
                sendLoad(i, x -> x.b(index, new m.a(), new n.b(), new n.c(f)));
            }
            offset += duration;
        }
    }

    private void switchTo(int index, long positionMs) {
        Window old = current(), w = windows.get(index);
        if (old.player != w.player && old.player.isPlaying()) old.player.pause();
        window = index;
        if (old.player != w.player) old.player.setSurface(null);
        applyRenderers();
        seeking = true;
        w.player.seekTo(w.startMs + positionMs, MediaPlayer.SEEK_CLOSEST);
        updatePlaying();
    }

    private void advance() {
        int next = window + 1;
        if (next == windows.size() && looping) next = 0;
        if (next < windows.size()) {
            switchTo(next, 0);
            return;
        }
        if (current().player.isPlaying()) current().player.pause();
        state = 4;
        notifyState();
    }

    private void updatePlaying() {
        Window w = current();
        if (state != 3 || w == null) return;
        if (playWhenReady) {
            w.player.start();
            handler.removeCallbacks(clipWatcher);
            handler.post(clipWatcher);
        } else if (w.player.isPlaying()) {
            w.player.pause();
        }
    }

    private void fail(int type, Exception cause) {
        if (timeline.a()) {
            final IOException error = cause instanceof IOException ? (IOException) cause : new IOException(cause);
            for (int i = 0; i < windows.size(); i++) {
                final int index = i;
                sendLoad(i, x -> x.a(index, new m.a(), new n.b(), new n.c(TIME_UNSET), error, false));
            }
        }
        forget();
        final ExoPlaybackException error = new ExoPlaybackException(type, cause);
        post(x -> x.a(error));
        setLoading(false);
        notifyState();
    }

    /** Lets the media go and goes idle. */
    private void forget() {
        handler.removeCallbacks(clipWatcher);
        for (MediaPlayer player : players.values()) player.release();
        players.clear();
        prepared.clear();
        seeking = userSeek = false;
        windows.clear();
        timeline = new ab(new long[0]);
        window = 0;
        state = 1;
    }

    private void setLoading(final boolean isLoading) {
        if (loading == isLoading) return;
        loading = isLoading;
        post(x -> x.a(isLoading));
    }

    private void notifyState() {
        final boolean playWhenReady = this.playWhenReady;
        final int state = this.state;
        post(x -> x.a(playWhenReady, state));
    }

    private void post(final Event<t.a> event) {
        handler.post(() -> {
            for (t.a l : listeners) event.to(l);
        });
    }

    private void sendLoad(int index, final Event<n> event) {
        for (final Map.Entry<n, Handler> e : windows.get(index).source.listeners.entrySet())
            e.getValue().post(() -> event.to(e.getKey()));
    }
}
