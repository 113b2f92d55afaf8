/*
 * Stand-in for the AndroidPicker library (not served): its logger (android.util.Log).
 */
package cn.addapp.pickers.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void error(Object object, String message) {
        String tag = object != null ? object.getClass().getSimpleName() : "pickers";
        Log.e(tag.isEmpty() ? "pickers" : tag, String.valueOf(message));
    }
}
