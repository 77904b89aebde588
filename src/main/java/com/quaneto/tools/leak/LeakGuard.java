package com.quaneto.tools.leak;

import android.app.Application;

/**
 * Holds no state, and its one method never reads its argument.
 */
public class LeakGuard {

    /** 空实现，始终返回true */
    public static boolean isLeakCanaryDisabled(Application application) {
        return true;
    }
}
