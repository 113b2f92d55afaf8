/*
 * Groups PayHistory entries with their type, title, date and a text money total.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

data class PayHistoryModel(
    val type:Int,
    val title:String,
    val sumMoney:String,
    val orderList :ArrayList<PayHistory>,
    val date:String
):BaseModel()
