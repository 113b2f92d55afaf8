/*
 * Validates the two new-password fields of ResetPasswordActivity when its done button is clicked
 * and, only if both are filled and equal, sends the new password through ApiManager with a
 * PasswordUpdateSubscriber handling the reply.
 */
package cn.dallator.app.activities

import android.text.TextUtils
import android.view.View

import cn.dallator.app.utils.ToastUtils

import com.dalvovex.networkapi.api.ApiManager
import com.dalvovex.networkapi.api.apiutils.SchedulersUtil

import kotlinx.android.synthetic.main.activity_reset_password.*

internal class PasswordSubmitListener(val activity: ResetPasswordActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The checks run in order and stop at the first failure, so an empty first field is
        // reported even when the second is also empty.
        if (TextUtils.isEmpty(activity.inputNewPwd.text.toString())) {
            ToastUtils.showCustomToast("请输入新密码")
        } else if (TextUtils.isEmpty(activity.inputNewPwdAgain.text.toString())) {
            ToastUtils.showCustomToast("请再次输入新密码")
        } else if (activity.inputNewPwd.text.toString() != activity.inputNewPwdAgain.text.toString()) {
            ToastUtils.showCustomToast("两次输入不一致")
        } else {
            // The button is disabled before the request is sent so another tap can't start a
            // second one; PasswordUpdateSubscriber enables it again on failure or network error.
            activity.btnDone.isEnabled = false
            activity.loadingPopupWindows?.showPopupWindow(activity.window.decorView)
            // Only the first field's text is sent, since the two fields were just shown to be
            // equal.
            ApiManager.getInstance().requestUpdatePswd(activity.inputNewPwd.text.toString())
                    .compose(SchedulersUtil.applyApiSchedulers())
                    .subscribe(PasswordUpdateSubscriber(this))
        }
    }
}
