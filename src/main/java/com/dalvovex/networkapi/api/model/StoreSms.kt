/*
 * Describes one stored SMS record with its recipients, template, timestamps, status and nested
 * StoreMsgModel details.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * Every property is a var, so equals and hashCode change after any field is reassigned.
 */
data class StoreSms(
    var id: Int,
    var userId: Int,
    var noticeType: Int,
    var source: Int,
    var mobiles: String,
    var codes: String,
    var kinds: String,
    var mobileNum: Int,
    var num: Int,
    var status: Int,
    var templateId: Int,
    var createTime: String,
    var operateTime: String,
    var scheduleTime: String,
    var templateName: String,
    var templateContent: String,
    var title: String,
    var draftDetailList: ArrayList<StoreMsgModel>
    ) : BaseModel()
