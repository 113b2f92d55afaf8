/*
 * Shows the fixed repeated-number message as a custom toast through ToastUtils.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils

suspend fun SendSMSNewActivity.showRepeatNumberToast() {
    ToastUtils.showCustomToast("号码重复")
}
