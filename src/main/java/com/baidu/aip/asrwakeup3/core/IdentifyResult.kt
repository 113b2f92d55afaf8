package com.baidu.aip.asrwakeup3.core

/**
 * 语音识别结果
 */
data class IdentifyResult(
        var best_result: String,
        val error: Int?,
        val desc: String?
)
