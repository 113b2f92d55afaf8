/*
 * Holds a bill date and its SMS, voice, flash and total costs as strings; only isShowBody can
 * change after construction.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class BillDetailModel(var isShowBody: Boolean, val billDate:String ,val smsCost:String ,val voiceCost:String ,val flashCost:String, val totalCost:String) : BaseModel()
