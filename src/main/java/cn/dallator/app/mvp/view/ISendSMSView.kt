/*
 * Callbacks that a presenter uses to tell the SMS sending view about a successful send, a
 * template, store SMS data, the send way and phone status.
 */
package cn.dallator.app.mvp.view

import cn.dallator.app.base.IBaseMvpView

import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.StoreSms
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel

interface ISendSMSView : IBaseMvpView {
    fun onSendSuccess()
    fun onTemplate(template: Template)
    fun onStoreSMS(storeSms: StoreSms)
    fun onSendSmsWay(sendSmsWay: CommonModel)
    /**
     * The status can arrive as null, so implementations must handle its absence.
     */
    fun onUserPhoneStatus(userPhoneStatusModel: UserPhoneStatusModel?)
}
