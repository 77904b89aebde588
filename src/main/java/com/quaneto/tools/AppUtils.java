package com.quaneto.tools;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 应用状态工具
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True when this app's main process is the one the user is looking at.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = SystemUtils.getMainProcess(context);
        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
