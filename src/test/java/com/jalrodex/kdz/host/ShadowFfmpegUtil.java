package com.jalrodex.kdz.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: FFmpegAndroid's debug check writes its mask back into the ApplicationInfo it is
 * given ({@code flags &= FLAG_DEBUGGABLE}). A device hands it a copy; Robolectric hands it the one its
 * package manager keeps, which then loses FLAG_INSTALLED. This reads the flag without writing it.
 */
@Implements(className = "com.github.hiteshsondhi88.libffmpeg.Util")
public class ShadowFfmpegUtil {
    @Implementation
    protected static boolean isDebug(Context context) {
        return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
