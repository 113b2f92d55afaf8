package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 总数
 */
data class CountModel(

    /**
     * 是否有未读
     */
    val exist: Boolean,

    /**
     * 总数
     */
    val num: Int
) : BaseModel()
