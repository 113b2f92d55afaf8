/*
 * Connects an SMS-sending screen to the network layer. Each request method calls one ApiManager
 * endpoint, composes it with SchedulersUtil.applyApiSchedulers(), and subscribes with an
 * ApiSubscriber whose four callbacks send the outcome back to the view held since construction.
 * Every onSubscribe passes its Disposable to the inherited addDispose, so each in-flight call is
 * registered with the presenter base. On success, non-null response data goes to the view callback
 * that matches the request. Failures go to showExceptionView and network errors raise a short
 * toast.
 */
package cn.dallator.app.mvp.presenter

import cn.dallator.app.mvp.view.ISendSMSView
import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil
import com.dalvovex.networkapi.api.base.BaseResponse
import com.dalvovex.networkapi.api.model.CommonModel
import com.dalvovex.networkapi.api.model.SendSMSModel
import com.dalvovex.networkapi.api.model.StoreSms
import com.dalvovex.networkapi.api.model.Template
import com.dalvovex.networkapi.api.model.UserPhoneStatusModel

import io.reactivex.disposables.Disposable

import java.util.ArrayList

class SendSMSPresenterImpl
/**
 * The view is a nullable var and every access uses ?., so when it is null each callback skips its
 * UI update while the request itself still runs.
 */
constructor(private var iSendSMSView: ISendSMSView?) : ISendSMSPresenter() {
    override fun onViewInited() {
    }


    // Shows the loading view before the call. On success it switches back to the normal view
    // before onStoreSMS receives the StoreSms for this id.
    override fun requestStoreSMS(id: Int) {
        iSendSMSView?.showLoadingView()
        ApiManager.getInstance().requestStoreSMS(id).compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<StoreSms>>() {
                override fun onSubscribe(d: Disposable) {
                    // Every request in this class registers its subscription here first, through
                    // the inherited addDispose.
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<StoreSms>) {
                    iSendSMSView?.showNormalView()
                    // If data is null, the normal view is still restored but onStoreSMS is not
                    // called.
                    t.data?.let {
                        iSendSMSView?.onStoreSMS(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    // A null ApiException leads to no view update at all; a non-null one has its
                    // toString() text passed to showExceptionView.
                    t?.let {
                        iSendSMSView?.showExceptionView(t.toString())
                    }
                }

                // On a network error the normal view is restored and a toast is shown instead of
                // the exception view.
                override fun onNetWorkError() {
                    iSendSMSView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Follows the same flow as requestStoreSMS, but loads the default Template and delivers it
    // through onTemplate.
    override fun requestGetDefaultTemplateText() {
        iSendSMSView?.showLoadingView()
        ApiManager.getInstance().requestGetDefaultTemplateText()
            .compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<Template>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<Template>) {
                    iSendSMSView?.showNormalView()
                    t.data?.let {
                        iSendSMSView?.onTemplate(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    t?.let {
                        iSendSMSView?.showExceptionView(t.toString())
                    }
                }

                override fun onNetWorkError() {
                    iSendSMSView?.showNormalView()
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Loads the current send-way settings as a CommonModel and hands non-null data to
    // onSendSmsWay.
    override fun requestGetSendWay() {
        iSendSMSView?.showLoadingView()
        ApiManager.getInstance().requestGetSendWay().compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<CommonModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<CommonModel>) {
                    iSendSMSView?.showNormalView()
                    t.data?.let {
                        iSendSMSView?.onSendSmsWay(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    t?.let {
                        iSendSMSView?.showExceptionView(t.toString())
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Forwards the three status ints unchanged, in the order SMS, flash message, voice. No loading
    // view is shown for this request.
    override fun requestSetSendWay(smsStatus: Int, flashMsgStatus: Int, voiceStatus: Int) {
        ApiManager.getInstance().requestSetSendWay(smsStatus, flashMsgStatus, voiceStatus)
            .compose(
                SchedulersUtil.applyApiSchedulers()
            ).subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {

                }

                override fun onFailure(t: ApiException?) {
                    t?.let {
                        iSendSMSView?.showExceptionView(t.toString())
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Forwards all six arguments unchanged to ApiManager; a null scheduleTime is passed straight
    // through.
    override fun requestSendSMS(
        noticeType: Int,
        phones: ArrayList<SendSMSModel>,
        scheduleTime: Long?,
        tempName: String,
        tempContent: String,
        tempId: Int
    ) {
        iSendSMSView?.showLoadingView()
        ApiManager.getInstance().requestSendSMS(
            noticeType,
            phones,
            scheduleTime,
            tempName,
            tempContent,
            tempId
        ).compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    iSendSMSView?.showNormalView()
                    // onSuccess only means a response arrived, so the result is read from
                    // errorCode, where only the string "0" counts as success. Any other code, for
                    // example "1", shows msg as a custom toast (or nothing if msg is null), and
                    // onSendSuccess is not called.
                    if (t.errorCode != "0") {
                        t.msg?.let {
                            ToastUtils.showCustomToast(it)
                        }
                    } else {
                        iSendSMSView?.onSendSuccess()
                    }
                }

                override fun onFailure(t: ApiException?) {
                    // The exception's own text is not used: a fixed message goes to
                    // showExceptionView, even when the exception is null.
                    iSendSMSView?.showExceptionView("网络异常，请重新尝试")
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Saves the same kind of payload that requestSendSMS sends. The errorCode check and the
    // onSendSuccess callback on "0" are the same as in requestSendSMS, so that callback alone does
    // not tell the view which of the two requests succeeded.
    override fun requestSMSSave(
        noticeType: Int,
        phones: ArrayList<SendSMSModel>,
        scheduleTime: Long?,
        templateName: String,
        templateContent: String,
        templateId: Int
    ) {
        iSendSMSView?.showLoadingView()
        ApiManager.getInstance().requestSMSSave(
            noticeType,
            phones,
            scheduleTime,
            templateName,
            templateContent,
            templateId
        ).compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<String>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<String>) {
                    iSendSMSView?.showNormalView()
                    // As in requestSendSMS, only errorCode "0" reaches onSendSuccess; any other
                    // code only shows msg when msg is present.
                    if (t.errorCode != "0") {
                        t.msg?.let {
                            ToastUtils.showCustomToast(it)
                        }
                    } else {
                        iSendSMSView?.onSendSuccess()
                    }
                }

                override fun onFailure(t: ApiException?) {
                    t?.let {
                        iSendSMSView?.showExceptionView(t.toString())
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

    // Sends the list of mobile numbers and hands non-null UserPhoneStatusModel data to
    // onUserPhoneStatus. No loading view is shown before the call, though success still calls
    // showNormalView.
    override fun requestCheckPhoneUser(mobiles: ArrayList<String>) {
        ApiManager.getInstance().requestCheckPhoneUser(mobiles).compose(SchedulersUtil.applyApiSchedulers())
            .subscribe(object : ApiSubscriber<BaseResponse<UserPhoneStatusModel>>() {
                override fun onSubscribe(d: Disposable) {
                    addDispose(d)
                }

                override fun onSuccess(t: BaseResponse<UserPhoneStatusModel>) {
                    iSendSMSView?.showNormalView()
                    t.data?.let {
                        iSendSMSView?.onUserPhoneStatus(it)
                    }
                }

                override fun onFailure(t: ApiException?) {
                    t?.let {
                        iSendSMSView?.showExceptionView(t.toString())
                    }
                }

                override fun onNetWorkError() {
                    ToastUtils.showToastShot("请检查网络")
                }
            })
    }

}
