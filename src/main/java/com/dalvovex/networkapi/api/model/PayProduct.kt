/*
 * One product entry with paid and given amounts, a discount label and a selection flag.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class PayProduct(
    var id:Int,
    val type:Int,
    val money:Float,
    val giveMoney:Float,
    val discount:String, //折扣
    val selected:Int
):BaseModel()
