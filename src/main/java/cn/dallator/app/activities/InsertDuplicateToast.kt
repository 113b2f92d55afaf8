/*
 * Shows the duplicate-number toast, switching to the main dispatcher so any coroutine can call it.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SendSMSNewActivity.insertDuplicateToast() {
    withContext(Dispatchers.Main) { ToastUtils.showCustomToast("号码重复") }
}
