/*
 * Holds one page of feedback records with the total count, offset and page position values.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

data class FeedBackQueryModel(
    val count: Int, val offset: Int, val pageSize: Int, val pageCount: Int,
    val pageNo: Int, val data: ArrayList<FeedBackModel>
) : BaseModel()
