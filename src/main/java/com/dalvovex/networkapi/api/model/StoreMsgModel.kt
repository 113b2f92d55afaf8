/*
 * Carries contact name parts, mobile, code, id and kind, with kind defaulting to -1.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * des 保存短信模板，用于传输
 */
class StoreMsgModel : BaseModel() {
    var honorificTitle = ""
    var contactId: Int = 0
    var shortName = ""
    var surname = ""
    var mobile = ""
    var name = ""
    var code = ""
    var id = 0
    var kind = -1
}
