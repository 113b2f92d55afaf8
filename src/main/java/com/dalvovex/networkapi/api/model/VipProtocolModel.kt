/*
 * Carries a required title and an optional content string as a BaseModel subclass.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * Only content is nullable, so callers must handle it being absent.
 */
class VipProtocolModel(var title: String,
                       var content: String?): BaseModel()
