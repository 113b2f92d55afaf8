package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 用户VIP状态返回参数
 * auditStatus: 审核状态
 * vip: vip等级: 0. 非vip用户; 非零, 是vip用户
 */
class UserVipStatusModel: BaseModel() {
    /**
     * Both are nullable, so callers must handle null besides listed codes.
     */
    var auditStatus: Int? = null    //0:非vip 1：vip申请中 2：审核失败 3：vip审核成功
    var vip: Int? = null            //vip等级: 0. 非vip用户; 非零, 是vip用户
}
