// Stand-in for ExoPlayer's CacheSpan, written from its callers: one file of a cache.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class CacheSpan implements Comparable<CacheSpan> {

    public final File file;
    /** Whether the file holds the data (false for a hole). */
    public final boolean d;

    CacheSpan(File file) {
        this.file = file;
        this.d = file.isFile();
    }

    @Override
    public int compareTo(CacheSpan other) {
        return file.compareTo(other.file);
    }
}
