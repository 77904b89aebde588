package com.quaneto.tools.annotation;

import android.app.Activity;

/**
 * Reads the {@link ScreenSize} annotation of an activity class as {width, height}, or null.
 */
public class SizeReader {
    /**
     * Returns a new {width, height} array on each call, honouring an annotation inherited from a
     * superclass.
     */
    public static int[] getSize(Class<? extends Activity> act) {
        if (!act.isAnnotationPresent(ScreenSize.class))return null;
        int[] result = new int[2];
        ScreenSize s = act.getAnnotation(ScreenSize.class);
        result[0] = s.width();
        result[1] = s.height();
        return result;
    }
}
