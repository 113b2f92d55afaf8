/*
 * Holds one send record as a data class extending BaseModel, so equals, hashCode and copy use
 * every constructor field.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * The sms, voice and flash groups each repeat status, Rpttime, time and Rptcode fields; only the
 * three status values can be null, and markFlag, mobile and name can be reassigned.
 */
data class SendDetail(
    val id: String,
    val receiveNum: String,
    val channelCorp: String,
    val province: String,
    val content: String,
    val kind: Int,
    val num: Int,
    val createTime: String,
    val smsStatus: Int?,
    val smsRpttime: Long,
    val smsTime: String,
    val smsRptcode: String,
    val voiceStatus: Int?,
    val voiceRpttime: Long,
    val voiceTime: String,
    val voiceRptcode: String,
    val flashStatus: Int?,
    val flashRpttime: Long,
    val flashTime: String,
    val flashRptcode: String,
    val noticeType: Int,
    val status: Int,
    val city: String,
    var markFlag: Int,
    val sendFlag: Int,
    var mobile: String,
    var name: String,
    val ownership: String
) : BaseModel()
