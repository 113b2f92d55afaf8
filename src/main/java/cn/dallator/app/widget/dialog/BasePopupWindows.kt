/*
 * Base popup for the app's dialogs. It keeps a visibility flag, a background flag and a callback
 * that subclasses fire with a code and a payload. When the background flag is set and the activity
 * is not finishing, both showing and dismissing write the host window's attributes back to full
 * size and alpha 1.0.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import cn.dallator.app.interfaces.SingleCallback

open class BasePopupWindows(val activity: Activity) : PopupWindow(activity) {

    /**
     * The flag is cleared in dismiss but never set by showAtLocation, so subclasses must set it
     * when they show.
     */
    @JvmField var isShowPopup = false
    @JvmField var isShowBackground = false
    fun isShowPopup() = isShowPopup
    fun setShowPopup(show: Boolean) { isShowPopup = show }
    fun setShowBackground(show: Boolean) { isShowBackground = show }

    @JvmField var singleCallback: SingleCallback<Int, Any>? = null
    fun setSingleCallback(callback: SingleCallback<Int, Any>?) { singleCallback = callback }


    override fun dismiss() {
        // The flag is cleared before super.dismiss runs, so it is already false during the rest of
        // the dismiss.
        isShowPopup = false
        super.dismiss()
        if (!activity.isFinishing) {
            if (isShowBackground) {
                val dialogWindow = activity.window
                // The attributes object is changed and then assigned back, because only that
                // assignment applies the new width, height and alpha to the window.
                val lp = dialogWindow.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT//设置宽度全屏
                lp.height = WindowManager.LayoutParams.MATCH_PARENT//设置高度
                lp.alpha = 1.0f // 设置本身尼透明度
                dialogWindow.attributes = lp
            }
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // The popup is shown first, and only then is the host window's attributes reset.
        super.showAtLocation(parent, gravity, x, y)
        if (!activity.isFinishing) {
            if (isShowBackground) {
                val dialogWindow = activity.window
                val lp = dialogWindow.attributes
                lp.width = WindowManager.LayoutParams.MATCH_PARENT//设置宽度全屏
                lp.height = WindowManager.LayoutParams.MATCH_PARENT//设置高度
                lp.alpha = 1.0f // 设置本身尼透明度
                dialogWindow.attributes = lp
            }
        }
    }

}
