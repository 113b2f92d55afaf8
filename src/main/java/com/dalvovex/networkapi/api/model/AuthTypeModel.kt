/*
 * Describes one authentication type: its texts, the Int values typeDraw and photoExample, and the
 * flags stat, more and important.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class AuthTypeModel (
    val type: String,
    val typeDraw: Int,
    val stat: Boolean,
    val more: Boolean,
    val important: Boolean,
    val name: String,
    val cameraText: String,
    val photoExample: Int
):BaseModel()
