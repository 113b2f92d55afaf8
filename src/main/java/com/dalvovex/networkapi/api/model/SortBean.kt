package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * One express company of the A–Z list (express/getList): its section letter and pinyin for
 * sorting and searching, the names shown and sent back for the courier certification, and a logo.
 * Fields absent from the JSON stay null.
 */
class SortBean : BaseModel() {
    // Read as a property (`letter`) and, by the letter bar, as getLetter().
    @get:JvmName("letterValue")
    var letter: String? = null
    var pinyin: String? = null
    var code: String? = null
    var kdniaoCode: String? = null
    var company: String? = null
    var brandName: String? = null
    var shortName: String? = null
    var icon: String? = null

    fun getLetter(): String? = letter
}
