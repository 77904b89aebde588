/*
 * Pairs log priorities with one-letter tags; LogListener filters by declaration order (ordinal),
 * not by the Log constant.
 */
package com.quaneto.tools.log;

import android.util.Log;

public enum LogLevel {
    VERBOSE(Log.VERBOSE, "V"),
    INFO(Log.INFO, "I"),
    WARN(Log.WARN, "W"),
    DEBUG(Log.DEBUG, "D"),
    ERROR(Log.ERROR, "E");

    final int level;
    final String tag;

    LogLevel(int level, String tag) {
        this.level = level;
        this.tag = tag;
    }

}
