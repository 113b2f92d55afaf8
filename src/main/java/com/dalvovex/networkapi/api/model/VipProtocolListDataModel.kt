package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * The VIP application notes (sysconfig/getApplyVipExplain), one text per section; a section that
 * is null or empty is not shown.
 */
class VipProtocolListDataModel : BaseModel() {
    var condition: String? = null
    var deposit: String? = null
    var contentLimit: String? = null
    var copyright: String? = null
}
