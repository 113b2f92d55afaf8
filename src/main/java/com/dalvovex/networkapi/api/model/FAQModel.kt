/*
 * Holds one read-only FAQ entry, whose id, title, msg and url are all required.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class FAQModel (
    val id : Int,
    val title : String,
    val msg : String,
    val url : String
) : BaseModel()
