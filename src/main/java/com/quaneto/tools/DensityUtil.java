package com.quaneto.tools;

import android.content.Context;

public final class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 50 dp at density 3 gives 150 px and 25 dp at 1.5 gives 38.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
