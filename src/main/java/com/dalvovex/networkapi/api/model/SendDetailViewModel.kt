package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

/**
 * des 发送详情的状态
 */
data class SendDetailViewModel(
    val count: Int,

    val phone: String,

    val date: String,

    val data: ArrayList<SendDetailView>,

    val desc: String,

    val status: Int,

    val type: Int,

    val has_finish: Boolean
) : BaseModel()
