/*
 * One page of templates together with its paging counters.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * data is a mutable ArrayList, so holders can change the page's items in place.
 */
data class TemplateModel(

            val count:Int,

            val offset: Int,

            val pageSize:Int,

            val pageCount:Int,

            val pageNo:Int,

            val data:ArrayList<Template>):BaseModel()
