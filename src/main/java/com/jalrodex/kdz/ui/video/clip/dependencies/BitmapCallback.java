/*
 * Callback that hands a ready Bitmap to whoever is waiting for it.
 */
package com.jalrodex.kdz.ui.video.clip.dependencies;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap b);
}
