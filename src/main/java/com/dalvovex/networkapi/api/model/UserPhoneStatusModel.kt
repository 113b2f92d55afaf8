package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 联系人关系数据结构
 */
data class UserPhoneStatusModel(val mobiles: ArrayList<UserPhoneStatus>): BaseModel()
