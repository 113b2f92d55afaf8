/*
 * Holds a phone number with code and kind; fields marked transient are left out of JVM
 * serialization.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * des 发送短信暂存的model，供编辑联系人之后的数据更新
 */
data class SendMsgSaveTempModel(var phone: String) : BaseModel() {
    @Transient
    var isStartRec: Boolean = false

    @Transient
    var codeTemp = 0
    @Transient
    var name: String = ""
    var kind = -1
    var code: String = ""

}
