/*
 * Pairs a group name with its count value.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

class GroupNameModel(
    val cnt: Int,
    val groupName: String
) : BaseModel() {

    /**
     * Local selection flag, transient so that serializers honoring the modifier skip it.
     */
    @Transient
    var select = false
}
