/*
 * One page of ReplySms messages with its Int count, offset and paging numbers.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

data class ReplySmsModel (
    val count:Int,
    val offset:Int,
    val pageSize:Int,
    val pageCount:Int,
    val pageNo:Int,
    val data:ArrayList<ReplySms>
    ):BaseModel()
