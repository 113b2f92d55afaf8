/*
 * Holds five non-null, mutable strings in a plain BaseModel subclass rather than a data class; the
 * single constructor must assign each one, since the properties have no initializers.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class ComnNuModel :BaseModel {

    var code: String
    var shortName:String
    var kdniaoCode:String
    var company:String
    var brandName:String

    constructor(code: String,shortName: String,kdniaoCode: String,company: String,brandName: String){
        this.code = code
        this.shortName = shortName
        this.kdniaoCode = kdniaoCode
        this.company = company
        this.brandName = brandName
    }

}
