package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * APP更新数据
 */
class VersionModel : BaseModel() {
    var releaseDate: String = ""        //信息发布时间
    /**
     * Defaults to 0, so an unset value means a non-forced update.
     */
    var forceUpdate: Int = 0            //是否强制更新:1- 强制更新 0 - 非强制更新
    var versionCode: Int = 0            //版本号
    var versionName: String = ""        //版本名
    var downloadUrl: String = ""        //下载地址
    var title: String = ""              //标题
    var versionDesc: String = ""        //更新描述
}
