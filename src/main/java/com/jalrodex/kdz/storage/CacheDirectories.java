package com.jalrodex.kdz.storage;

import android.content.Context;

import com.quaneto.tools.workspace.FileWorkspace;

import java.io.File;

/**
 * The app's cache workspace: recordings, downloaded music, fonts and textures, and temp files.
 * Created by WorkspaceRegistry through its Context constructor.
 */
public final class CacheDirectories extends FileWorkspace {

    private CacheDirectories(Context context) {
        super(context);
    }

    /**
     * Called from the base constructor, so it reads only mContext. The external cache is used when
     * it is mounted, otherwise the internal one; both go away with the app.
     */
    @Override
    public File getRoot() {
        File dir = mContext.getExternalCacheDir();
        return dir != null ? dir : mContext.getCacheDir();
    }

    @Override
    public boolean isPrivate() {
        return true;
    }

    /**
     * recognize: recordings and the audio cut from clips for speech recognition
     */
    @Override
    protected String[] getRelativeDirs() {
        return new String[]{"recognize"};
    }

    /**
     * downloaded music, fonts and text textures
     */
    @Override
    protected String[] getRelativeCacheDirs() {
        return new String[]{"music", "fonts", "textures"};
    }

    /**
     * crops, mixed audio, clipped music and the exported video
     */
    @Override
    protected String[] getRelativeTempDirs() {
        return new String[]{"temp"};
    }
}
