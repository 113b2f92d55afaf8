package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * des 新历史短信条数
 */
data class SendHistoryModel(
    val count: Int,
    val date: String,
    val desc: String,
    val status: Int,
    val has_finish: Boolean
) : BaseModel()
