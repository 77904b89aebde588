// Stand-in for ExoPlayer's DefaultTrackSelector, written from its callers: which renderers are switched off.
package com.google.android.exoplayer2.e;

import com.google.android.exoplayer2.aa;

public class c {

    private aa player;
    private c_2 parameters = new c_2(new boolean[3]);

    /** MediaPlayer picks the tracks within a renderer itself, so the factory is not kept. */
    public c(a.a_2 trackSelectionFactory) {
    }

    /** Called by the player it selects for. */
    public void init(aa player) {
        this.player = player;
    }

    /** The tracks of the prepared media, or null before the media is prepared. */
    public e.a c() {
        return player == null ? null : player.mappedTrackInfo();
    }

    public c_2 a() {
        return parameters;
    }

    /** A builder starting from the current parameters. */
    public d b() {
        return new d(parameters.disabled.clone());
    }

    public void a(d builder) {
        parameters = new c_2(builder.disabled.clone());
        if (player != null) player.applyRenderers();
    }

    public static final class c_2 {
        final boolean[] disabled;

        c_2(boolean[] disabled) {
            this.disabled = disabled;
        }

        /** Whether the renderer is switched off. */
        public boolean a(int renderer) {
            return disabled[renderer];
        }
    }

    public static final class d {
        final boolean[] disabled;

        d(boolean[] disabled) {
            this.disabled = disabled;
        }

        public d a(int renderer, boolean disabled) {
            this.disabled[renderer] = disabled;
            return this;
        }
    }
}
