/*
 * Holds a template's id, name and content; equals ignores type and auditReason, which sit outside
 * the constructor.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class Template(var id: Int, var name: String?, var content: String) : BaseModel(),
    Comparable<Template> {
    var type: Int? = null
    var auditReason =""

    // Orders templates by id, highest first
    override fun compareTo(other: Template): Int {
        // Comparing other's id to this one reverses the order, so id 5 sorts before id 3.
        return other.id.compareTo(id)
    }

}
