/*
 * Mutable chat entry whose Int fields start at -1 and whose Strings start empty until assigned.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * @Title 短信发送后或接受的短信
 */
class ReplyUserMsgChatModel  : BaseModel() {
    var type = -1
    var showTime = ""
    var mobile = ""
    var content = ""
    var status = -1
    var rptCode = -1
}
