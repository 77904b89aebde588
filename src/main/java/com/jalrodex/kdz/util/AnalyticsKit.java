package com.jalrodex.kdz.util;

import android.app.Activity;
import android.content.Context;

import com.quaneto.tools.log.Logger;

/**
 * Analytics entry points. There is no analytics service: events, page changes and errors are
 * written to the log as they happen.
 */
public final class AnalyticsKit {

    private static final Logger logger = Logger.forClass(AnalyticsKit.class);

    private AnalyticsKit() {
    }

    public static void init() {
        logger.info("analytics: events are logged locally");
    }

    /**
     * @param category event id, e.g. "music_Confirm"
     * @param action   description of the event
     * @param label    optional label, may be null
     */
    public static void onEvent(String category, String action, String label) {
        logger.info("event: " + category + " | " + action + (label == null ? "" : " | " + label));
    }

    public static void onResume(Activity activity) {
        logger.debug("page start: " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        logger.debug("page end: " + activity.getClass().getSimpleName());
    }

    public static void reportError(Context context, Throwable throwable) {
        logger.errorWithStack(throwable);
    }

    /**
     * Nothing is held back: every record is written when it happens, so this only marks the end.
     */
    public static void flush() {
        logger.info("analytics: session end");
    }
}
