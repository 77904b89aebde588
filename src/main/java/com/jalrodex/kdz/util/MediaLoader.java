package com.jalrodex.kdz.util;

import android.content.Context;

import com.quaneto.tools.content.MediaFile;
import com.quaneto.tools.content.MediaScanner;
import com.quaneto.tools.data.DataCallback;

import java.util.ArrayList;

/**
 * Loads local media from the media store through MediaScanner.
 */
public final class MediaLoader {

    private MediaLoader() {
    }

    /**
     * Videos of the media store (MediaStore.Video) lasting minSeconds to maxSeconds, newest first.
     * The callback runs on the main thread.
     */
    public static void loadVideos(Context context, final int minSeconds, final int maxSeconds, final DataCallback<ArrayList<MediaFile>> callback) {
        // scanType 2 = videos, assortMode 0 = one "media" group, orderType 1 = date added DESC.
        MediaScanner.scan(context, 2, 0, 1, false,
                file -> file.getDuration() >= minSeconds * 1000L && file.getDuration() <= maxSeconds * 1000L,
                null, (group, keys) -> callback.onComplete(group.get("media")));
    }
}
