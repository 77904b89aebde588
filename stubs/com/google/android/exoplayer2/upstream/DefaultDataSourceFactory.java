// Stand-in for ExoPlayer's DefaultDataSourceFactory, written from its callers: local media itself, network media through baseFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DataSource.Factory baseFactory;

    /** The callers pass no transfer listener. */
    public DefaultDataSourceFactory(Context context, Object listener, DataSource.Factory baseFactory) {
        this.context = context.getApplicationContext();
        this.baseFactory = baseFactory;
    }

    @Override
    public void open(Context context, MediaPlayer player, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) baseFactory.open(this.context, player, uri);
        else player.setDataSource(this.context, uri);
    }
}
