// Stand-in for ExoPlayer's SimpleCache, written from its callers: one file per key in a directory.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.UUID;

public final class SimpleCache implements Cache {

    private final File directory;

    /** The evictor never removes anything, so it is not kept. */
    public SimpleCache(File directory, NoOpCacheEvictor evictor) {
        this.directory = directory;
        directory.mkdirs();
    }

    /** The stand-in never changes its spans, so there is nothing to tell the listener. */
    @Override
    public NavigableSet<CacheSpan> a(String key, Listener listener) {
        return a(key);
    }

    @Override
    public NavigableSet<CacheSpan> a(String key) {
        NavigableSet<CacheSpan> spans = new TreeSet<>();
        File file = new File(directory, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        if (file.exists()) spans.add(new CacheSpan(file));
        return spans;
    }
}
