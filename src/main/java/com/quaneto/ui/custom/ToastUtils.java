/*
 * Shows short toasts by posting to a main-looper Handler, and keeps at most one toast visible by
 * cancelling the previous one first.
 */
package com.quaneto.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last toast shown, shared by every call.
     */
    private static       Toast   toast;

    private static void showToast(Context context, String content) {
        if (null != toast) {
            toast.cancel();
        }
        toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToastDelayed(final Context context, final String content, int delay, int duration) {
        // The post waits for the duration value in milliseconds before showToast runs.
        mainHandler.postDelayed(() -> showToast(context, content), duration);
    }
}
