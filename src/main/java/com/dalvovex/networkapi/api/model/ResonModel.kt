/*
 * Pairs an Int status with a reason text that may be null.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class ResonModel(
    val status:Int,
    val reason:String?
):BaseModel()
