/*
 * Holds one customer contact record as mutable fields that all have defaults.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * Customer() builds an empty record, and the nullable text fields start empty but may be set to
 * null.
 */
data class Customer(
        var contactId: String = "",
        var userId: Int = 0,
        var mobile: String? = "",
        var honorificTitle: String? = "",
        var sex: String? = "",
        var birthday: String? = "",
        var groupName: String? = "",
        var name: String = "",
        var remark: String? = "",
        var createTime: String = "",
        var shortName: String = "",
        var surname: String = ""
) : BaseModel()
