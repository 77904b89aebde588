/*
 * Builds the prefix of one log line: a millisecond timestamp, pid-tid/process name, then level
 * letter/tag and a colon, e.g. "<time> 1234-1240/<process> I/Net: ".
 */
package com.quaneto.tools.log;

import android.app.Application;

import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.TimeUtils;

final class LogFormatter {

    static String format(Application app, String tag, LogLevel level) {
        return TimeUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS") + " " +
                android.os.Process.myPid() + "-" + android.os.Process.myTid() + "/" + SystemUtils.getCurrentProcessName(app) + " " +
                level.tag + "/" + tag + ": ";
    }
}
