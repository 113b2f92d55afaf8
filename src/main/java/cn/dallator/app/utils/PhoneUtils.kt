package cn.dallator.app.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Phone number helpers.
 */
object PhoneUtils {

    /**
     * Opens the dialer with the number filled in; the user places the call (no CALL_PHONE
     * permission needed). Blank numbers are ignored.
     */
    fun callPhone(context: Context, phone: String?) {
        val number = phone?.trim()
        if (number.isNullOrEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToastShot("没有可以拨打电话的应用")
        }
    }
}
