/*
 * Callbacks that a home screen view implements so a presenter can deliver the unread message
 * count, reply count, flag totals, banner entries and a count report.
 */
package cn.dallator.app.mvp.view

import cn.dallator.app.base.IBaseMvpView

import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.CountModel
import com.dalvovex.networkapi.api.model.HomeFlagTotalModel

import java.util.ArrayList

interface IHomeView : IBaseMvpView {

    fun onHomeUnReadMsgNum(queryMsgNum: Int)

    fun onHomeExistMyMsgs(existMyMsg: CountModel)

    fun onHomeSmsReplyNum(replyNum: Int)

    fun onHomeFlagTotal(flagTotal: HomeFlagTotalModel)

    fun onHomeBanner(banner: ArrayList<CommonModel>)

    fun onHomeGetCountReport(model: CommonModel)

}
