/*
 * Holds a short summary of one send as a BaseModel data class, with has_finish kept in snake_case.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class SendDetailView(
    val count: Int,
    val phone: String,
    val date: String,
    val desc: String,
    val status: Int,
    val type: Int,
    val has_finish: Boolean
) : BaseModel()
