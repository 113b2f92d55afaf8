/*
 * Shows a centered popup that reports an upload as succeeded or failed, with an icon above the
 * message text. Its size comes from the screen width, and setSuccess picks the text and icon.
 * showPopupWindow defers the actual display until the parent view can run posted work.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.utils.DeviceUtils

class SuccessPopupWindows(activity: Activity) : BasePopupWindows(activity) {

    var tvDesc: TextView? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_success, null)
        tvDesc = contentView?.findViewById(cn.pelvira.app.R.id.tvDesc)

        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false



        // Both sides scale with screen width. On a 1080-pixel-wide screen the width is 626 (626.4
        // truncated) and the height 280 (280.8 truncated).
        width = (DeviceUtils.getScreenWidth(activity)*0.58).toInt()
        height = (DeviceUtils.getScreenWidth(activity)*0.26).toInt()




        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(0))
        // 刷新状态
        update()
        setOnDismissListener { dismissPopupWindows() }
    }

    private fun initListener() {
    }


    fun showPopupWindow(parent: View) {
        isShowPopup = true
        // Posting waits for the parent's message queue, so showAtLocation does not run before the
        // parent is attached.
        parent.post(Runnable {
            showAtLocation(parent, Gravity.CENTER, 0, 0)
        })
    }

    fun setSuccess(isSuccess: Boolean) {
        if (isSuccess) {
            tvDesc?.setText("上传成功")
            var drawable = ContextCompat.getDrawable(activity, R.mipmap.icon_success)
            drawable?.run {
                // setCompoundDrawables draws using the drawable's own bounds. Without this line
                // the bounds stay empty and no icon appears.
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            // Only the top slot is set, so the icon sits above the text.
            tvDesc?.setCompoundDrawables(null, drawable, null, null);
        } else {
            tvDesc?.setText("上传失败")
            var drawable =
                ContextCompat.getDrawable(activity, R.mipmap.icon_fail)
            drawable?.run {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            tvDesc?.setCompoundDrawables(null, drawable, null, null);
        }
    }

    fun dismissPopupWindows() {
        dismiss()
    }



}
