/*
 * Carries eight counters: the failed, mark, reply and send numbers, each for today and for
 * yesterday.
 */
package com.dalvovex.networkapi.api.model

import com.dalvovex.networkapi.api.base.BaseModel

data class HomeFlagTotalModel(
        val todayFailedNum: Int,
        val todayMarkNum: Int,
        val todayReplyNum: Int,
        val todaySendNum: Int,
        val yesterdayFailedNum: Int,
        val yesterdayMarkNum: Int,
        val yesterdayReplyNum: Int,
        val yesterdaySendNum: Int
):BaseModel()
