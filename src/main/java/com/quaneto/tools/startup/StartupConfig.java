/*
 * Writes one info line to the log at start-up with the app's version name and code, its process
 * name, the debuggable flag, and the device maker, model and SDK level.
 */
package com.quaneto.tools.startup;

import android.app.Application;
import android.os.Build;

import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.log.Logger;

/**
 * Records the configuration this process started with: app version, process, device and system.
 */
public final class StartupConfig {

    private static final Logger logger = Logger.forClass(StartupConfig.class);

    private StartupConfig() {
    }

    public static void init(Application application) {
        // Built as one string so the whole start-up record lands in a single log entry.
        logger.info("start: version " + SystemUtils.getVersionName(application)
                + " (" + SystemUtils.getAppVersionCode(application) + "), process "
                + SystemUtils.getCurrentProcessName(application) + ", debuggable " + SystemUtils.isDebuggable()
                + ", device " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
    }
}
