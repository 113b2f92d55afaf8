/*
 * One page of PayProduct entries; count is an Int but the paging numbers are Floats.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

data class PayProductModel  (
    var count: Int,
    val offset: String,
    val pageSize: Float,
    val pageCount: Float,
    val pageNo: Float,
    val data:ArrayList<PayProduct>
): BaseModel()
