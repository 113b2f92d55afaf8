package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 获取手机联系人信息Model
 * mobile: 联系人手机号
 * contactId: 联系人Id
 * name: 姓名
 * honorificTitle: 前称呼
 * remark: 附加备注
 * surname: 姓
 * shortName: 小名
 * birthday: 生日
 * address: 地址
 * groupName: 分组名
 * area: 本地区域
 * province: 省份
 * city: 城市
 * sex: 性别
 */
class UserMobileInfoModel(var mobile: String,
                           var contactId: String,
                           var name: String,
                           var honorificTitle: String,
                           var remark: String,
                           var surname: String,
                           var shortName: String,
                           var birthday: String,
                           var address: String,
                           var groupName: String,
                           var area: String,
                           var province: String,
                           var city: String,
                           var sex: String): BaseModel()
