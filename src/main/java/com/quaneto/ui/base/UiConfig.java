/*
 * Caches screen size, status bar height and the app's main color in static fields once
 * init(context) runs; until then every getter returns 0. contentId holds the platform's root
 * content view id.
 */
package com.quaneto.ui.base;

import android.content.Context;

import com.jalrodex.kdz.R;
import com.quaneto.tools.SystemUtils;

public class UiConfig {
    private static int screenWidth, screenHeight;
    private static int statusBarHeight;
    private static int mainColor;
    private static int contentId;

    public static int getMainColor() {
        return mainColor;
    }

    /**
     * Call once, with a context that has resources, before reading any value; it queries the
     * screen size twice.
     */
    public static void init(Context context) {
        statusBarHeight = SystemUtils.getStatusBarHeight(context);
        screenWidth = SystemUtils.getScreenSize(context).x;
        screenHeight = SystemUtils.getScreenSize(context).y;
        mainColor = context.getResources().getColor(R.color.app_major_color);
        contentId = android.R.id.content;
    }

    public static int getMaskColor() {
        return 0x55000000;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getContentId() {
        return contentId;
    }
}
