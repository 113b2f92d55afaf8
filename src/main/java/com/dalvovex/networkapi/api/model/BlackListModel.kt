/*
 * Holds one blacklist entry: an id, a creation time, a mobile number and a memo.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class BlackListModel(
    val id:Int,
    val createTime:String,
    val mobile:String,
    val memo:String
) : BaseModel()
