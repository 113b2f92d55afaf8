/*
 * Bundles recipients, content, template and schedule time for one send.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

/**
 * des 发送短信模块
 */
data class SendSMS(
    val noticeType: Int,
    val phoneList: ArrayList<SendSMSModel>,
    var scheduleTime: Long,
    val content: String,
    val templateName: String,
    val tempId: Int) : BaseModel() {
    /**
     * Declared outside the constructor, so equals and copy ignore it; it can be set only inside
     * the class.
     */
    var source: Int = 0
        private set
}
