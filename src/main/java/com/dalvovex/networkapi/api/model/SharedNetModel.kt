/*
 * Mutable holder for shared content fields; the numeric fields default to -1 until set.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * des 第三方分享过来的sharedMD
 */
class SharedNetModel : BaseModel() {
    var title = ""
    var content = ""
    var url = ""
    var img = ""
    var code = ""
    var source = -1
    var id = -1
    var os = -1
}
