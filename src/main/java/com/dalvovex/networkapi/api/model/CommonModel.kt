/*
 * Holds one immutable record, a BaseModel subclass, whose fields cover many kinds of reply in a
 * single shape: tokens and codes, links and file paths, QR code details, contact details, ordering
 * and three marketing status codes. As a data class, it gets equals, hashCode, copy and toString
 * built from all of these constructor fields.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * Only qrcode, company, brandName, groupName, mobile and content may be null; every other field
 * needs a non-null value at construction.
 */
data class CommonModel(

    /**
     * id
     */
    val id: Int,

    /**
     * 消息
     */
    val message: String,

    /**
     * 访问令牌
     */
    val access_token: String,

    /**
     * 验证码
     */
    val code: String,

    /**
     * 复制url
     */
    val url: String,

    /**
     * 二维码url
     */
    val imgUrl: String,

    /**
     * 二维码标题
     */
    val title: String,

    /**
     * 二维码内容
     */
    val qrcode: String?,

    /**
     * 公司
     */
    val company: String?,

    /**
     * 品牌
     */
    val brandName: String?,

    /**
     * 组名
     */
    val groupName: String?,

    /**
     * 手机号码
     */
    val mobile: String?,

    /**
     * 相关内容
     */
    val content: String?,

    /**
     * 备注标记
     */
    val markFlag: Int,

    /**
     * msg
     */
    val msg: String,

    /**
     * 小程序跳转地址
     */
    val redirectUrl: String,

    /**
     * 附件路径
     */
    val filePath: String,

    /**
     * 链接内容
     */
    val linkContent: String,

    /**
     * 序号
     */
    val orderNum: Int,

    /**
     * 闪信营销当前状态 50发送失败，70审核未通过，80用户确认中，90，待发送，100发送完成
     */
    val flashMsgStatus: Int,

    /**
     * 短信营销当前状态 50发送失败，70审核未通过，80用户确认中，90，待发送，100发送完成
     */
    val smsStatus: Int,

    /**
     * 语音营销当前状态 50发送失败，70审核未通过，80用户确认中，90，待发送，100发送完成
     */
    val voiceStatus: Int
) : BaseModel()
