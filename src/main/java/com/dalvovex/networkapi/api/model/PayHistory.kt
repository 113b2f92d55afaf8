/*
 * One payment history entry, with money and times kept as strings rather than numbers.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * payStatus is nullable, unlike payType, so readers must handle a missing status.
 */
data class PayHistory(val payType: Int,
                      val payStatus: Int?,
                      val payMoney: String,
                      val createTime: String,
                      val memo: String,
                      val id: String,
                      val payTime: String) : BaseModel()
