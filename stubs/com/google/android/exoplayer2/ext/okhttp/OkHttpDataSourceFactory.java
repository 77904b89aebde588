// Stand-in for ExoPlayer's OkHttpDataSourceFactory, written from its callers: network media, streamed by MediaPlayer.
package com.google.android.exoplayer2.ext.okhttp;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    /** MediaPlayer streams with its own HTTP stack, so only the user agent is kept. */
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void open(Context context, MediaPlayer player, Uri uri) throws IOException {
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
