package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * 消息查询参数model
 * data: 消息数据
 * pageCount: 当前分页总页数
 * offset: 当前数据偏移量
 * count: 全部数据总数
 * pageNo: 获取第几页
 * pageSize: 当前页数据大小
 */
data class UserMessageQueryModel(val count: Int,
                                 val data: ArrayList<MessageModel>,
                                 val offset: Int,
                                 val pageCount: Int,
                                 val pageNo: Int,
                                 val pageSize: Int): BaseModel()
