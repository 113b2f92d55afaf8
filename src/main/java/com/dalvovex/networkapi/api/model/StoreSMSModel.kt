/*
 * Wraps a list of StoreSms records with count, status and a has_finish flag.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class StoreSMSModel(
    val count: Int,
    val date: String,
    val desc: String,
    val data: ArrayList<StoreSms>,
    val status: Int,
    val has_finish:Boolean
) : BaseModel()
