/*
 * Holds one read-only feedback record whose nine fields are all required, with both times kept as
 * strings.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class FeedBackModel (
    val id : Int,
    val userId : Int,
    val type : Int,
    val content : String,
    val feedbackBody : String,
    val status : Int,
    val image : String,
    val createTime : String,
    val feedbackTime : String
) : BaseModel()
