package com.quaneto.tools.startup;

import android.app.Application;

/**
 * Start-up of the process-wide handlers.
 */
public final class StartupManager {

    private StartupManager() {
    }

    /**
     * An application that handles uncaught exceptions (BaseApplication does: it logs them and exits)
     * becomes the handler of every thread.
     */
    public static void init(Application application) {
        if (application instanceof Thread.UncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) application);
        }
    }
}
