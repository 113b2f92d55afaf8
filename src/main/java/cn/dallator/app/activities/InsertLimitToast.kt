/*
 * Shows the 200-entry limit toast on the main dispatcher, callable from any coroutine.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SendSMSNewActivity.insertLimitToast() {
    withContext(Dispatchers.Main) { ToastUtils.showCustomToast("最多一次可录入200条数据") }
}
