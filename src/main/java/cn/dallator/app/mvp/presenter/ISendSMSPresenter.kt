/*
 * Abstract presenter contract for SMS work, typed on IHomeView like IHomePresenter: checking phone
 * users, saving, sending and storing messages, template text and send-way settings.
 */
package cn.dallator.app.mvp.presenter

import cn.dallator.app.base.MvpBasePresenter
import cn.dallator.app.mvp.view.IHomeView

import com.dalvovex.networkapi.api.model.SendSMSModel

abstract class ISendSMSPresenter : MvpBasePresenter<IHomeView>() {

    abstract fun requestCheckPhoneUser(mobiles : ArrayList<String>)

    /**
     * scheduleTime defaults to 0 only here; requestSendSMS has no default, so its callers must
     * always pass a value, null included.
     */
    abstract fun requestSMSSave(noticeType: Int, phones: ArrayList<SendSMSModel>, scheduleTime: Long? = 0, templateName: String, templateContent : String, templateId : Int)

    abstract fun requestSendSMS(noticeType: Int, phones: ArrayList<SendSMSModel>, scheduleTime: Long?, tempName: String, tempContent: String, tempId: Int)

    abstract fun requestStoreSMS(id: Int)

    abstract fun requestGetDefaultTemplateText()

    abstract fun requestGetSendWay() // 获取发送方式

    abstract fun requestSetSendWay(smsStatus: Int, flashMsgStatus: Int, voiceStatus: Int)

}
