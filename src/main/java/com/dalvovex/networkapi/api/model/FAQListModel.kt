/*
 * Holds a read-only list of FAQModel entries with a count and a date, and every field is required.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class FAQListModel (
    val count: Int,
    val date: String,
    val data : ArrayList<FAQModel>
) : BaseModel()
