package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * @Title  短信模型
 */
data class ReplySms(
    val id:Int,
    val mobile:String,
    val content:String,
    val receiveTime:String,
    var readStatus:Int,
    var name:String,
    var contactId:String,
    var kind:Int
    ):BaseModel()
