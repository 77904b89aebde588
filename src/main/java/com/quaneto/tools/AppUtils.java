package com.quaneto.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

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
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
