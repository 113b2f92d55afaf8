/*
 * Holds a refresh token and an access token as non-null strings.
 */
package com.dalvovex.networkapi.api.model

data class BaiduCommonModel(
    val refresh_token: String,
    val access_token: String
)
