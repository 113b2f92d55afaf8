/*
 * Groups four integer setting values into one immutable model.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class SettingModel(val blacklistSwitch: Int, val pressBroadcast: Int, val voiceInputInterval: Int, val removeDupMobile: Int) : BaseModel()
