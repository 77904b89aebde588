package com.quaneto.tools.debug;

import android.app.Application;

import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.log.Logger;

/**
 * Debug printing: values go to the log in debuggable builds only.
 */
public final class DebugOutput {

    private static final Logger logger = Logger.forClass(DebugOutput.class);

    private DebugOutput() {
    }

    /**
     * Reads the debuggable flag, so printing works before the other modules are set up.
     *
     * @return true; reading the flag cannot fail
     */
    public static boolean init(Application application) {
        SystemUtils.checkDebuggable(application);
        return true;
    }

    public static void print(Object value) {
        if (SystemUtils.isDebuggable()) {
            logger.debug(String.valueOf(value));
        }
    }
}
