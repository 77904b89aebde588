// Stand-in for ExoPlayer's DataSource, written from its callers: where a media Uri is read from.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        /** Sets the data source of player to what this factory reads for uri. */
        void open(Context context, MediaPlayer player, Uri uri) throws IOException;
    }
}
