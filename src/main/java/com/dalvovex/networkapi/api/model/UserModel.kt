package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 用户返回参数Model
 * username: 用户名
 * realName: 真实姓名
 * token: token
 */
data class UserModel(val username: String,
                     val realName: String?,
                     val token: String): BaseModel() {
    /**
     * Declared outside the constructor, so equals, copy and toString ignore it.
     */
    var isVip: Boolean = false
}
