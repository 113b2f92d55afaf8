/*
 * Shows toasts through YLBApplication.instance, and every method does nothing when that instance
 * is null. Plain toasts use Toast.makeText. showCustomToast, showCustomGreenToast and
 * showCenterLongToast inflate a layout, put the text in its TextView and set that layout as the
 * toast view. The Int overloads resolve the string resource and pass the text to a String
 * overload, so showToastShot(Int) and both showToastLong overloads end in the centered custom
 * toast, not a plain one.
 */
package cn.dallator.app.utils

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import cn.dallator.app.R
import cn.dallator.app.YLBApplication

object ToastUtils {


    /**
     * @param resStringId
     */
    fun showToastShot(resStringId: Int) {
        showCustomToast(resStringId)
    }

    /**
     * 显示 默认时间 short
     * @param msg
     */
    fun showToastShot(msg: String) {
        // Empty text shows nothing; no other method here checks for it.
        if (TextUtils.isEmpty(msg)) return
        if (YLBApplication.instance != null) {
            Toast.makeText(YLBApplication.instance!!, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showToastLong(resStringId: Int) {
        YLBApplication.instance?.also { showToastLong(it.getString(resStringId)) }
    }

    fun showToastLong(msg: String) {
        showCustomToast(msg, Toast.LENGTH_LONG)
    }

    /**
     * 显示 短 时间
     *
     * @param resStringId 字符串的资源id
     * @param gravity 显示位置
     * @param x 位置
     * @param y 位置
     */
    fun showToastShot(resStringId: Int, gravity: Int, x: Int = 0, y: Int = 0) {
        if (YLBApplication.instance != null) {
            val toast = Toast.makeText(YLBApplication.instance!!, resStringId, Toast.LENGTH_SHORT)
            toast.setText(resStringId)
            // x and y shift the toast away from the gravity edge; both default to 0.
            toast.setGravity(gravity, x, y)
            toast.show()
        }
    }

    /**
     * toast靠顶部居中
     *
     * @param resStringId String的id
     */
    fun toastTopCenter(resStringId: Int) {
        if (YLBApplication.instance!= null) {
            val toastStart = Toast.makeText(
                YLBApplication.instance!!, YLBApplication.instance!!.getString(resStringId),
                Toast.LENGTH_SHORT
            )
            // Pinned to the top and pushed down by the value DisplayUtils.instance.getDroportion
            // returns for 160.
            toastStart.setGravity(
                Gravity.TOP, 0, DisplayUtils.instance
                    .getDroportion(YLBApplication.instance!!, 160)
            )
            toastStart.show()
        }
    }

    fun showCustomToast(msg: Int) {
        YLBApplication.instance?.also {
            showCustomToast(it.getString(msg))
        }
    }

    fun showCustomToast(msg: String) {
        showCustomToast(msg, Toast.LENGTH_SHORT)
    }

    @SuppressLint("InflateParams")
    fun showCustomToast(msg: String, duration: Int) {
        if (YLBApplication.instance == null) return
        val appContext = YLBApplication.instance!!
        val toastRoot = LayoutInflater.from(appContext).inflate(R.layout.view_custom_toast, null)
        val tvMessage: TextView = toastRoot.findViewById(R.id.tvToastContent)
        tvMessage.text = msg
        // Built directly instead of with makeText so the inflated layout can replace the default
        // view. The layout is inflated with no parent because the toast has none to attach it to.
        val toastStart = Toast(appContext.applicationContext)
        toastStart.setGravity(Gravity.CENTER, 0, 0)
        toastStart.duration = duration
        toastStart.view = toastRoot
        toastStart.show()
    }

    @SuppressLint("InflateParams")
    fun showCustomGreenToast(msg: String, duration: Int) {
        if (YLBApplication.instance == null) return
        val appContext = YLBApplication.instance!!
        val toastRoot = LayoutInflater.from(appContext).inflate(R.layout.view_custom_toast_green, null)
        val tvMessage: TextView = toastRoot.findViewById(R.id.tvToastContent)
        // Unlike the other custom toasts, the text passes through StringUtils.formatPhoneNum
        // first. The toast sits at the top with an offset computed from 180f.
        tvMessage.text = StringUtils.formatPhoneNum(msg)
        val toastStart = Toast(appContext.applicationContext)
        toastStart.setGravity(
            Gravity.TOP, 0, DisplayUtils.instance
                .getDroportion(appContext, 180f)
        )
        toastStart.duration = duration
        toastStart.view = toastRoot
        toastStart.show()
    }

    /**
     * 在屏幕中央显示
     */
    @SuppressLint("InflateParams")
    fun showCenterLongToast(msg: String, duration: Int = Toast.LENGTH_LONG) {
        // Duration defaults to LENGTH_LONG, but any Toast duration can be passed. This toast uses
        // its own layout with tvMessage instead of tvToastContent.
        if (YLBApplication.instance == null) return
        val appContext = YLBApplication.instance!!
        val toastRoot = LayoutInflater.from(appContext).inflate(R.layout.toast_center_view, null)
        val tvMessage: TextView = toastRoot.findViewById(R.id.tvMessage)
        tvMessage.text = msg
        val toastStart = Toast(appContext.applicationContext)
        toastStart.setGravity(Gravity.CENTER, 0, 0)
        toastStart.duration = duration
        toastStart.view = toastRoot
        toastStart.show()
    }
}
