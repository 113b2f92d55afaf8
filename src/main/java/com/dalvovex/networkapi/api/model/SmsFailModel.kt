/*
 * Holds a failure message, icon and memo, each defaulting to empty.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * des 失败短信模块
 */
class SmsFailModel : BaseModel() {
    var msg = ""
    var icon = ""
    var memo = ""
}
