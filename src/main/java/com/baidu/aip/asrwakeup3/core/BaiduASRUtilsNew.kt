/*
 * Holds one shared speech recognizer and one listener callback. init must run before
 * startRecording or stopRecording; otherwise those calls only toggle isRec and notify the
 * callback. The callback receives 0 when recording starts, 1 when it stops, and 2 with the raw
 * params string for each recognizer event.
 */
package com.baidu.aip.asrwakeup3.core

import android.app.Application

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.baidu.aip.asrwakeup3.core.util.MyLogger
import com.baidu.speech.EventListener

/**
 * 百度语音工具类
 */
object BaiduASRUtilsNew {

    // 百度语音
    private var myRecognizer: MyRecognizer? = null

    private var baiduASRCallback: BaiduASRCallback<Int, String>? = null

    var isRec = false

    /**
     * 注册回调
     */
    fun registeredCallBack(baiduASRCallback: BaiduASRCallback<Int, String>) {
        this.baiduASRCallback = baiduASRCallback
    }

    /**
     * 初始化
     */
    fun init(application: Application) {
        // Repeated calls keep the first recognizer, and the Application passed in later calls is
        // ignored.
        if (myRecognizer == null) {
            myRecognizer = MyRecognizer(application, eventListener)
        }
    }

    /**
     * 取消注册回调
     */
    fun unRegistered() {
        baiduASRCallback = null
    }


    private val eventListener: EventListener = EventListener { name, params, data, offset, length ->
        MyLogger.info("onEvent $params $name $data ")
        // Events with null or empty params are dropped, so callback code 2 always carries a
        // non-empty string.
        if (params == null || params.isEmpty()) {
            return@EventListener
        } else {
            baiduASRCallback?.onSingleCallback(2, params)
        }

    }

    /**
     * 开始录音
     */
    fun startRecording() {
        isRec = true
        baiduASRCallback?.onSingleCallback(0, null)
        MyLogger.info("startRecording")
        val params = LinkedHashMap<String, Any>()
        params["accept-audio-volume"] = true
        params["vad"] = "dnn"
        params["pid"] = 1537
        // Cancels the current recognition before starting a new one with these parameters.
        if (myRecognizer != null) {
            myRecognizer!!.cancel()
        }
        if (myRecognizer != null) {
            myRecognizer!!.start(params)
        }

    }

    fun stopRecording() {
        isRec = false
        baiduASRCallback?.onSingleCallback(1, null)
        MyLogger.info("stopRecording")
        if (myRecognizer != null) {
            myRecognizer!!.stop()
        }
    }

}
