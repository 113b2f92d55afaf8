/*
 * Holds one payment record for an order, with amounts as Float and times, status and trade codes
 * as values.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * Only id is var, so it alone can be reassigned after construction; data class equality still
 * covers every constructor field.
 */
data class OrderPayDetail(var id: Int,
                          val payType: Int,
                          val payMoney: Float,
                          val giveMoney: Float,
                          val memo: String,
                          val createTime: String,
                          val payStatus: Int,
                          val payWay: String,
                          val orderNo: String,
                          val tradeCode: String,
                          val preTradeCode: String) : BaseModel() {

}
