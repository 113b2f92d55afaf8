package com.dalvovex.networkapi.api.model

/**
 * 支付确认 回调
 */
data class AliPaySuccessModel(val alipay_trade_app_pay_response: AliPaySuccess)
