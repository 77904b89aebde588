package com.quaneto.tools.cleanup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Run when an activity is destroyed. Drawables can outlive their view (they are shared through the
 * resources cache or kept by image loaders), and a drawable's callback is its view, which holds
 * the activity. Clearing the callbacks of every view of the window lets the activity be collected.
 */
public final class ActivityCleaner {

    private ActivityCleaner() {
    }

    public static void clean(Activity activity) {
        if (activity.getWindow() != null) {
            unbindDrawables(activity.getWindow().peekDecorView());
        }
    }

    private static void unbindDrawables(View view) {
        if (view == null) return;
        unbind(view.getBackground());
        if (view instanceof ImageView) {
            unbind(((ImageView) view).getDrawable());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
        }
    }

    private static void unbind(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }
}
