/*
 * Stand-in for the uCrop library's ScreenUtils (not served; the served picture selector bundles
 * uCrop without this class): dp to pixels.
 */
package com.yalantis.ucrop.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
