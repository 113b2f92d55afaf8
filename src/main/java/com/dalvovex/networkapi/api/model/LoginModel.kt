/*
 * Returns the user names, a token and that token's lifetime in seconds.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class LoginModel(
        val username: String,
        val realName: String,
        val token: String,
        val expireSeconds: Int
):BaseModel()
