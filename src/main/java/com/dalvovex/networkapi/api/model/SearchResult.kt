/*
 * Read-only record of one search result, built from five constructor values.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class SearchResult(
    val id: Int,
    val content: String,
    val receiveNum: String,
    val noticeType: Int,
    val memo: String
) : BaseModel()
