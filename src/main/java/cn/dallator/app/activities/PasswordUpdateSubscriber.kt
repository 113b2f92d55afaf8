/*
 * Receives the result of the password-update request that PasswordSubmitListener starts, and
 * reaches the screen through that listener's activity field. Each result callback dismisses the
 * loading popup. Failure and network error enable the done button again so the user can retry.
 * Success shows the returned message and closes the screen.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiException
import com.dalvovex.networkapi.api.ApiSubscriber
import com.dalvovex.networkapi.api.base.BaseResponse

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_reset_password.*

internal class PasswordUpdateSubscriber(private val listener: PasswordSubmitListener) : ApiSubscriber<BaseResponse<String>>() {
    override fun onFailure(t: ApiException) {
        listener.activity.loadingPopupWindows?.dismissPopupWindows()
        listener.activity.btnDone.isEnabled = true
    }

    override fun onSubscribe(d: Disposable) {
        listener.activity.addDisposable(d)
    }

    override fun onSuccess(t: BaseResponse<String>) {
        listener.activity.loadingPopupWindows?.dismissPopupWindows()
        // The toast and finish happen only when the response carries data; otherwise the screen
        // stays open with the button still disabled.
        t.data?.let {
            ToastUtils.showCustomToast(it)
            listener.activity.finish()
        }
    }

    override fun onNetWorkError() {
        listener.activity.loadingPopupWindows?.dismissPopupWindows()
        listener.activity.btnDone.isEnabled = true
        ToastUtils.showToastShot("请检查网络")
    }
}
