/*
 * Describes one message; stress and id default to zero when a Kotlin caller omits them.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class MessageModel(
    val title: String,
    val type: Int,
    val stress: Int = 0,
    val content: String,
    val readStatus: Int,
    val createTime: String,
    val url: String,
    val id: Int = 0
) : BaseModel()
