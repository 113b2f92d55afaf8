/*
 * Holds one user's account record as an immutable value extending BaseModel: identity and contact
 * details, balances and score, an audit status and reason for each uploaded document image,
 * timestamps kept as plain strings, and membership fields.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

/**
 * Being a data class, equality, hashing, copy and toString cover all these constructor properties;
 * headImg is the only nullable one, so every other value must be non-null at construction.
 */
data class UserInfoModel(
    val id: Int,
    val mobile: String,
    val pswd: String,
    val balance: Float,
    val nickName: String,
    val trueName: String,
    val score: Int,
    val type: Int,
    val invitationCode: String,
    val brandName: String,
    val address: String,
    val idCard: String,
    val idcardFrontImg: String,
    val idcardBackImg: String,
    val idcardAuditStatus: Int,
    val idcardAuditReason: String,
    val company: String,
    val headImg: String?,
    val companyImg: String,
    val companyAuditStatus: Int,
    val companyAuditReason: String,
    val proofMaterialImg: String,
    val proofMaterialAduitStatus: Int,
    val proofMaterialReason: String,
    val visitingCardImg: String,
    val visitingCardAuditStatus: Int,
    val visitingCardReason: String,
    val createTime: String,
    val loginTime: String,
    val authStatus: Int,
    val memo: String,
    val level: String,
    val auditNum: String,
    val cashBalance: Int,
    val packageLevel: Int,
    val vip: Int,
    val giveBalance: Float,
    val availableBalance: Float,
    val expirseTime: String
) : BaseModel()
