/*
 * Mutable ID card details, each field nullable and null until set, covering personal data, card
 * issuing details and the front and back image strings.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class AuthIdCardInfoModel :BaseModel(){
    var trueName: String? = null
    var sex:String?= null         //性别
    var nation:String?= null
    var idBirthday:String?= null
    var idAddress:String?= null
    var idCard:String?= null
    var idValidity:String?= null
    var idSignOrg:String?= null
    var idcardBackImg:String?= null
    var idcardFrontImg:String?= null
}
