/*
 * Holds two phone-number lists, blacklisted and old, each as a single string.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class LoadMobilesModel(
        val blackMobiles: String,
        val oldMobiles: String
) : BaseModel()
