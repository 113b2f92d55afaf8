/*
 * Holds one page of SendDetail records plus counts and paging numbers; data is a mutable
 * java.util.ArrayList despite being val.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

data class SendDetailModel(
    val count: Int,
    val offset: Int,
    val pageCount: Int,
    val data: ArrayList<SendDetail>,
    val pageNo: Int,
    val pageSize: Int
): BaseModel()
