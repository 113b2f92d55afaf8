/*
 * Wraps a single search history entry as one string.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class HomeSearchHistoryModel(
        val history: String
) : BaseModel()
