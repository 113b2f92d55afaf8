package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

import java.util.ArrayList

/**
 * @Title    模板消息列表
 */
class ReplyMsgModel (
    val count:Int,
     val offset:Int,
 val    pageSize:Int,
 val  pageCount:Int,
 val    pageNo:Int,
 val data:ArrayList<Template>
):BaseModel()
