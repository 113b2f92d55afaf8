/*
 * Immutable surname and short name pair; not a data class, so equality is by identity.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

 class UserDataSunName(
           val surname: String,
           val shortName: String
) : BaseModel()
