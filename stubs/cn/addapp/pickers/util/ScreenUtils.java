/*
 * Stand-in for the AndroidPicker library (not served): screen measures.
 */
package cn.addapp.pickers.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width of the screen in pixels. */
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
