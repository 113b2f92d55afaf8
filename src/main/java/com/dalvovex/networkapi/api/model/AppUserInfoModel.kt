/*
 * User profile fields, all declared non-null, with the two audit and auth statuses held as Int
 * codes.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class AppUserInfoModel (
     val headImg:String,
     val mobile:String,
     val industryCategory:String,
     val idcardAuditStatus:Int,
     val identityAuthStatus:Int,
     val trueName:String//真实姓名
):BaseModel(){

}
