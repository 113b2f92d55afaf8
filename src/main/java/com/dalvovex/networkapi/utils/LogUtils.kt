package com.dalvovex.networkapi.utils

import android.util.Log

/**
 * Debug logging for the app and the network layer, under one tag.
 */
object LogUtils {

    private const val TAG = "LogUtils"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
