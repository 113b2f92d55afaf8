/*
 * Mutable pay type and selection values, both starting at zero.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class PayTypeMudel : BaseModel() {
    var type:Int = 0 //支付类型
    var selected:Int = 0 //是否选中
}
