/*
 * Shows the given phone number as a green toast on the main dispatcher, callable from any
 * coroutine.
 */
package cn.dallator.app.activities

import cn.dallator.app.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SendSMSNewActivity.insertPhoneToast(phone: String) {
    withContext(Dispatchers.Main) { ToastUtils.showCustomGreenToast(phone, 1) }
}
