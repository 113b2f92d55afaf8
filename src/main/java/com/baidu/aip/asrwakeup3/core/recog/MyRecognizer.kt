package com.baidu.aip.asrwakeup3.core.recog

import android.content.Context

import com.baidu.aip.asrwakeup3.core.util.MyLogger
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import org.json.JSONObject

/**
 * 语音识别器
 *
 * Wraps the SDK's "asr" event manager: commands go out through send, and every recognizer event
 * comes back to the listener given here.
 */
class MyRecognizer(context: Context, private val eventListener: EventListener) {

    private val asr: EventManager = EventManagerFactory.create(context, "asr")

    init {
        asr.registerListener(eventListener)
    }

    /**
     * 开始识别
     *
     * The params are sent to the recognizer as one JSON object.
     */
    fun start(params: Map<String, Any>) {
        val json = JSONObject(params).toString()
        MyLogger.info("asr.start $json")
        asr.send("asr.start", json, null, 0, 0)
    }

    /**
     * 停止录音，已说的内容仍会返回结果
     */
    fun stop() {
        MyLogger.info("asr.stop")
        asr.send("asr.stop", "{}", null, 0, 0)
    }

    /**
     * 取消识别，不再返回结果
     */
    fun cancel() {
        MyLogger.info("asr.cancel")
        asr.send("asr.cancel", "{}", null, 0, 0)
    }
}
