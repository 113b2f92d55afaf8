package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * @Title  手机号码区域国家代码和手机号
 */
data class PhoneModel (
    val code:String,
    val phone:String
):BaseModel()
