/*
 * Pairs a name and value; isCheck, outside the constructor, is ignored by equals.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class TagGroup(var name: String, var value: String) : BaseModel() {
    var isCheck: Boolean = false
}
