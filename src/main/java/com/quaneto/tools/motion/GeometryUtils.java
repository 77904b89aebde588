package com.quaneto.tools.motion;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rectangle fitting. The result may be one of the inputs.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * The largest rectangle of src's aspect ratio that fits in dst, centred in it. For example, src
     * 200x100 in dst 100x100 gives (0, 25, 100, 75).
     */
    public static void fitRectInside(Rect src, Rect dst, Rect result) {
        float scale = Math.min(dst.width() * 1f / src.width(), dst.height() * 1f / src.height());
        int w = Math.round(src.width() * scale);
        int h = Math.round(src.height() * scale);
        int left = dst.left + (dst.width() - w) / 2;
        int top = dst.top + (dst.height() - h) / 2;
        result.set(left, top, left + w, top + h);
    }

    /**
     * As fitRectInside, in floats.
     */
    public static void fitRectFInside(RectF src, RectF dst, RectF result) {
        float scale = Math.min(dst.width() / src.width(), dst.height() / src.height());
        float w = src.width() * scale;
        float h = src.height() * scale;
        float left = dst.left + (dst.width() - w) / 2;
        float top = dst.top + (dst.height() - h) / 2;
        result.set(left, top, left + w, top + h);
    }

    /**
     * src keeps its size and is centred in dst when it fits there; otherwise it is shrunk as in
     * fitRectFInside.
     */
    public static void centerOrFitRectF(RectF src, RectF dst, RectF result) {
        if (src.width() <= dst.width() && src.height() <= dst.height()) {
            float left = dst.left + (dst.width() - src.width()) / 2;
            float top = dst.top + (dst.height() - src.height()) / 2;
            result.set(left, top, left + src.width(), top + src.height());
        } else {
            fitRectFInside(src, dst, result);
        }
    }
}
