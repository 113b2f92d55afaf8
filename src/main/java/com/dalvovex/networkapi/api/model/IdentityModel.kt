/*
 * Mutable holder for the identity authentication status, the company and brand names, and four
 * image fields.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class IdentityModel:BaseModel() {
    /**
     * Starts at zero rather than null.
     */
    var identityAuthStatus:Int?=0
    var company:String?=null//公司名称
    var brandName:String?=null//品牌名称
    var companyImg:String?=null
    var proofMaterialImg:String?=null
    var visitingCardImg:String?=null
    var workCardImg:String?=null
}
