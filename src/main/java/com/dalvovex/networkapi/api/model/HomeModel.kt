/*
 * Bundles an icon id, a title and a type with a count that can be changed later.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class HomeModel(val icon:Int ,val Title:String,var count:Int,
                     val type:Int): BaseModel()
