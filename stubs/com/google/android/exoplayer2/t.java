// Stand-in for ExoPlayer's Player and its EventListener, written from its callers.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.e.g;
import com.google.android.exoplayer2.source.w;

public interface t {

    /** Player events, called on the looper the player was created on. */
    interface a {
        /** A seek has been carried out. */
        void a();

        /** The repeat mode changed. */
        void a_(int repeatMode);

        /** Loading of the media started (true) or finished (false). */
        void a(boolean isLoading);

        /** Playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        void a(ab timeline, Object manifest, int reason);

        void a(ExoPlaybackException error);

        void a(w trackGroups, g trackSelections);

        void a(s playbackParameters);
    }
}
