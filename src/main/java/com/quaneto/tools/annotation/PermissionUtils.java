/*
 * Answers whether an activity class, or a superclass through inheritance, declares the given
 * permission strings in its Permissions annotation.
 */
package com.quaneto.tools.annotation;

import android.app.Activity;

/**
 * Reads the {@link Permissions} annotation of an activity class.
 */
public final class PermissionUtils {
    /**
     * Counts the requested permissions found in the declared list and is true only when each one
     * is found. No annotation gives false; an empty request on an annotated class gives true.
     */
    public static boolean hasPermissions(Class<? extends Activity> act, String... ps) {
        String[] p = getPermissions(act);
        if (p == null) return false;
        int hit = 0;
        for (String localP : ps) {
            for (String rp : p) {
                if (localP.equals(rp)) {
                    hit++;
                    break;
                }
            }
        }
        return hit == ps.length;
    }

    public static String[] getPermissions(Class<? extends Activity> act) {
        String[] ret = null;
        if (act.isAnnotationPresent(Permissions.class)) {
            Permissions p = act.getAnnotation(Permissions.class);
            ret = p.permissions();
        }
        return ret;
    }
}
