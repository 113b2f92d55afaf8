package com.dalvovex.networkapi.api.model

/**
 * 支付成功返回的信息
 * @param code 网关返回码
 * @param msg 描述
 */
data class AliPaySuccess(val code: String, val msg: String)
