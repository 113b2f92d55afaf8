/*
 * Describes one page of blacklist results as paging counters plus an ArrayList of entries.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

/**
 * The data property is read-only, but the ArrayList it holds can still be changed.
 */
data class BlackListQueryModel( val count:Int,
                           val offset:Int,
                           val pageSize:Int,
                           val pageCount:Int,
                           val pageNo:Int,
                           val data:ArrayList<BlackListModel>) : BaseModel()
