/*
 * Nullable ID card audit record: front and back images, Int status, audit time, reason and id.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class AuthenticationInfoModel : BaseModel() {
    var idcardFrontImg:String?= null
    var idcardBackImg:String?= null
    var idcardAuditStatus:Int?= null  //认证状态
    var idcardAuditTime:String?= null
    var idcardAuditReason:String?= null
    var id : Int?= null
}
