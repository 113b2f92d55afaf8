/*
 * Checks the send screen before calling SendSMSNewActivity.toSendMsg. The template text must be
 * non-empty and at least one phone must be listed; otherwise a toast is shown and nothing is sent.
 * When the open_blacklist preference is true and the activity's blackCount is positive, a
 * confirmation popup appears first, and sending happens only if its callback reports true.
 */
package cn.dallator.app.activities

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import cn.dallator.app.R
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.SharedPreferencesUtils
import cn.dallator.app.utils.ToastUtils
import cn.dallator.app.widget.dialog.CommonPopupWindows

class SendClickListener : View.OnClickListener {
    private val activity: SendSMSNewActivity

    constructor(activity: SendSMSNewActivity) {
        this.activity = activity
    }

    override fun onClick(v: View?) {
        val contentEditText = activity.findViewById<EditText>(R.id.inputContent)
        if (TextUtils.isEmpty(contentEditText.text.toString())) {
            ToastUtils.showCustomToast("请输入要发送的模板内容")
            return
        } else if (activity.sendSMSModels.size == 0) {
            ToastUtils.showCustomToast("至少输入一个手机号")
            return
        }
        if (SharedPreferencesUtils.getInstance().getValue("open_blacklist",
                        3) as Boolean && activity.blackCount > 0) {
            // The popup is built once and stored on the activity, so later clicks reuse it with
            // the same callback.
            if (activity.commonPopupWindows == null) {
                activity.commonPopupWindows = CommonPopupWindows(activity)
                activity.commonPopupWindows?.setTitle("有黑名单用户,否继续消息推送")
                activity.commonPopupWindows?.setRightText("继续发送")
                activity.commonPopupWindows?.setSingleCallback(object :
                        SingleCallback<Int, Any> {
                    override fun onSingleCallback(position: Int?, isGoOn: Any?) {
                        // Only a true second argument sends; the position argument is ignored.
                        if (isGoOn as Boolean) {
                            activity.toSendMsg()
                        }
                    }
                })
            }
            activity.commonPopupWindows?.showPopupWindow(activity.window)

        } else {
            activity.toSendMsg()
        }
    }
}
