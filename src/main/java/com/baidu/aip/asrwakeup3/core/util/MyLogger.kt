/*
 * Logs speech-recognition messages at info level under the fixed tag "MyLogger".
 */
package com.baidu.aip.asrwakeup3.core.util

import android.util.Log

/**
 * 语音识别日志
 */
object MyLogger {

    private const val TAG = "MyLogger"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }
}
