/*
 * Holds the string fields for starting a payment, such as prepay id, nonce, timestamp, signature
 * and order data.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class OrderPayModel(
     var partnerId: String,
     val prepayId: String,
     val packageStr: String,
     val nonceStr: String,
     val timestamp: String,
     val sign: String,
     val orderId: String,
     val orderInfo: String?
) : BaseModel()
