/*
 * Pairs a count with a Customer list, and only the list lacks a default.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class CustomerModel(
        var count: Int = 0,
        var data: ArrayList<Customer>
) : BaseModel()
