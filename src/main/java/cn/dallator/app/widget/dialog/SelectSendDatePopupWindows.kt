/*
 * A bottom popup that holds a three-column SendTimePicker and reports the chosen send time through
 * singleCallback. initView inflates the layout and finds llNumberPicker, and only then builds the
 * picker into it; initListener wires the buttons afterwards. Done reports code 0 with a number
 * computed from the current year and the three selected items, then dismisses. Cancel reports code
 * 1 with Unit, and only when a callback is set. The popup's height comes from the screen width
 * rather than from its content.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.utils.DeviceUtils
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.widget.custompicker.SendTimePicker

class SelectSendDatePopupWindows(activity: Activity) : BasePopupWindows(activity) {
    var btnCancel: TextView? = null
    var btnDone: TextView? = null
    var llNumberPicker: LinearLayout? = null
    var pickerStart: SendTimePicker? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_select_send_date, null)
        btnCancel = contentView.findViewById(cn.pelvira.app.R.id.btnCancel)
        btnDone = contentView.findViewById(cn.pelvira.app.R.id.btnDone)
        llNumberPicker = contentView.findViewById(R.id.llNumberPicker)
        // This must run after llNumberPicker is looked up, because a null llNumberPicker makes the
        // safe call skip adding the picker without any error.
        initStartNumberPicker()
        isFocusable = false
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Half the screen width: a screen 1080 pixels wide gives a popup 540 pixels tall.
        height = DeviceUtils.getScreenWidth(activity) / 2
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        // 实例化一个ColorDrawable颜色为透明
        val dw = ColorDrawable(0x00FFFFFF)
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw)
        update()
        // 设置弹出窗体显示时的动画，从底部向上弹出
        animationStyle =
            R.style.popup_window_style_bottom

        setOnDismissListener { dismissPopupWindows() }
    }

    private fun initStartNumberPicker() {
        pickerStart = SendTimePicker(activity)
        pickerStart?.setWeightEnable(true)
        pickerStart?.setColumnWeight(0.3333f, 0.3333f, 0.3333f)
        pickerStart?.textSize = 18
        pickerStart?.setSelectedTextColor(-0xFFFFFF)
        pickerStart?.setSelectedIndex(0,0,0)
        pickerStart?.setUnSelectedTextColor(-0x666666)
        pickerStart?.setCanLoop(false)
        pickerStart?.setOffset(3)

        llNumberPicker?.addView(pickerStart?.contentView)
    }

    private fun initListener() {
        btnCancel?.setOnClickListener {
            val callback = singleCallback
            // 仅在设置了回调时关闭
            if (callback != null) {
                dismissPopupWindows()
                // Cancel dismisses first and reports afterwards, whereas Done reports before it
                // dismisses.
                callback.onSingleCallback(1, Unit)
            }
        }
        btnDone?.setOnClickListener {
            // Done reports code 0. The value is text built from the current year ("2020年") plus the three selected
            // items, converted by timeChangeForTiming and divided by 1000.
            singleCallback?.onSingleCallback(0, (TimeUtils.timeChangeForTiming("${java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)}年"+pickerStart?.selectedFirstItem
                    +pickerStart?.selectedSecondItem+pickerStart?.selectedThirdItem)/1000))
            // Unlike Cancel, Done dismisses even when no callback is set.
            dismissPopupWindows()
        }
    }

    fun showPopupWindow(parent: View) {
        isShowPopup = true
        // Once the parent's queued work has run, the popup is shown anchored below parent with no
        // offset and aligned by Gravity.CENTER.
        parent.post { showAsDropDown(parent, 0, 0, Gravity.CENTER) }
    }

    fun dismissPopupWindows() {
        dismiss()
    }

}
