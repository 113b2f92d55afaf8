/*
 * Mutable recipient record holding contact name parts, phone, code and kind, with kind starting at
 * -1.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * des 发送短信的号码信息
 */
class SendSMSModel : BaseModel() {

    @Transient
    var isStartRec: Boolean = false

    @Transient
    var codeTemp: Int = 0

    var honorificTitle = ""
    var contactId: Int = 0
    var shortName = ""
    var surname = ""
    var phone = ""
    var name = ""
    var code = ""
    var kind = -1


    /**
     * Transient like the flags above, so JVM serialization skips it.
     */
    @Transient
    var hasRepeat = false

    @Transient
    var viewType = 0
}
