/*
 * Mobile number and name pair, both mutable and starting as empty strings.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class UserBlackMobilesModel: BaseModel() {
           var mobile: String = ""
           var name: String = ""
}
