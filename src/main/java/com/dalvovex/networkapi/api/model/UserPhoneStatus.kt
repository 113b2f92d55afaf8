package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 联系人关系status
 * mobile: 手机号
 * kind: 联系人与用户的关系
 */
data class UserPhoneStatus(val mobile: String,
                           val kind: Int): BaseModel()
