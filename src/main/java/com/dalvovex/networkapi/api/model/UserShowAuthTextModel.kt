package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 用户认证提示信息修改
 * page: 页面位置
 * showString: 提示语
 * authIconAndFontColor： 字体颜色显示
 */
class UserShowAuthTextModel(var page: Int,
                            var showString: String,
                            var authIconAndFontColor: Int): BaseModel()
