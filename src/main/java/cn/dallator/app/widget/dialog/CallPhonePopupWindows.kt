/*
 * Small popup offering a call action and a copy action for a stored phone string, placed centred
 * just above an anchor view. On construction it inflates its layout and measures it once for
 * positioning, then wires the two actions. Callers set the phone and a PhoneBack before the user
 * taps. Each tap dismisses the popup and then reports the phone with type 1 or 2.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import cn.dallator.app.R

class CallPhonePopupWindows(activity: Activity) : PopupWindow(activity) {

    private var mActivity: Activity = activity
    private var mPhoneBack: PhoneBack? = null


    /**
     * These are filled once by initView from the unconstrained measure and are used only to
     * position the popup.
     */
    private var popupWidth: Int = 0
    private var popupHeight: Int = 0

    private var tvCallPhone: TextView? = null
    private var tvCopyPhone: TextView? = null

    private var phone = ""


    init {
        initView()
        initListener()
    }

    //手机回调接口
    interface PhoneBack {
        fun call(phone: String, type: Int/*1电话2复制*/)
    }

    fun setPhoneBack(phoneBack: PhoneBack) {
        this.mPhoneBack = phoneBack
    }


    private fun initView() {
        contentView =
            LayoutInflater.from(mActivity).inflate(R.layout.pop_win_menu_call_phone, null)
        // Without this measure, measuredWidth and measuredHeight would still be 0 and the offsets
        // in showPopupWindow would not centre the popup.
        contentView!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupWidth = contentView!!.measuredWidth
        popupHeight = contentView!!.measuredHeight

        tvCallPhone = contentView!!.findViewById(cn.pelvira.app.R.id.tvCallPhone)
        tvCopyPhone = contentView!!.findViewById(cn.pelvira.app.R.id.tvCopyPhone)

        // The popup takes no focus. Touches outside it dismiss it; the fully transparent
        // background drawable set below is what lets outside touches be detected.
        isFocusable = false
        isOutsideTouchable = true
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        contentView!!.isFocusable = true
        contentView!!.isFocusableInTouchMode = true

        setBackgroundDrawable(ColorDrawable(0x00ffffff))
        update()
        setOnDismissListener {
            dismissPopupWindows()
        }
    }

    /**
     * The phone is read at tap time, so it can be set any time before a tap. If it is never set,
     * the empty string is reported.
     */
    fun setPhone(phone: String) {
        this.phone = phone
    }

    private fun initListener() {

        tvCallPhone?.setOnClickListener {
            // The popup is dismissed before the callback, so the callback runs with the popup
            // already closed.
            dismissPopupWindows()
            mPhoneBack?.call(phone, 1)
        }
        tvCopyPhone?.setOnClickListener {
            dismissPopupWindows()
            mPhoneBack?.call(phone, 2)
        }
    }

    fun showPopupWindow(parent: View) {
        // Posting waits until the anchor is laid out, so its screen location and width are valid.
        parent.post {
            val locations = IntArray(2)
            parent.getLocationOnScreen(locations)
            this.showAtLocation(
                parent,
                Gravity.NO_GRAVITY,
                locations[0] + parent.width / 2 - popupWidth / 2,
                locations[1] - popupHeight
            )
        }
    }


    fun dismissPopupWindows() {
        dismiss()
    }
}
