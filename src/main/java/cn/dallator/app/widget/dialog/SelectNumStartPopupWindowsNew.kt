/*
 * Shows a popup that slides in from the bottom and holds a StartNumberPicker. The picker starts at
 * today's day of the month, and when the done button is pressed the popup reports the picker's two
 * selected items back. Construction inflates the layout, builds the picker and adds its view into
 * llNumberPicker, then wires the buttons. initView must run before initListener, because the
 * listeners are set on views that initView looks up. Results go out through singleCallback: first
 * index 0 with the first item, then index 1 with the second.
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
import cn.dallator.app.widget.custompicker.StartNumberPicker

class SelectNumStartPopupWindowsNew(activity: Activity) : BasePopupWindows(activity) {

    var btnCancel: TextView? = null
    var btnDone: TextView? = null
    var llNumberPicker: LinearLayout? = null
    /**
     * Current month and day from TimeUtils, filled in initView; only dd feeds the picker.
     */
    var mm: Int = 0
    var dd: Int = 0
    var pickerStart: StartNumberPicker? = null
    var endNum: String? = null
    var startNum: String? = null

    init {
        endNum = pickerStart?.selectedSecondItem
        startNum = pickerStart?.selectedFirstItem
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        //设置布局
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_select_date_new, null)
        btnCancel = contentView.findViewById(cn.pelvira.app.R.id.btnCancel)
        btnDone = contentView.findViewById(cn.pelvira.app.R.id.btnDone)
        llNumberPicker = contentView.findViewById(R.id.llNumberPicker)
        //初始化选择器
        mm = TimeUtils.getDetailMM(System.currentTimeMillis()).toInt()
        dd = TimeUtils.getDetailDD(System.currentTimeMillis()).toInt()
        startNum = dd.toString()
        // The picker is built only after dd is read, because its starting index is taken from dd.
        initStartNumberPicker()
        isFocusable = false
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height is half the screen width, not half the screen height.
        height = DeviceUtils.getScreenWidth(activity) / 2
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        setBackgroundDrawable(ColorDrawable(0x00ffffff))
        update()
        //动画效果
        animationStyle = R.style.popup_window_style_bottom
        setOnDismissListener { dismissPopupWindows() }
    }

    private fun initStartNumberPicker() {
        pickerStart = StartNumberPicker(activity)
        pickerStart?.setWeightEnable(true)
        pickerStart?.setColumnWeight(0.5f, 0.5f, 1f)
        pickerStart?.setTextSize(18)
        pickerStart?.setSelectedTextColor(-0xd86456)
        // dd is a 1-based day, so on the 15th the first argument is 14.
        pickerStart?.setSelectedIndex(dd - 1, 0)
        pickerStart?.setUnSelectedTextColor(-0x666667)
        pickerStart?.setCanLoop(true)
        pickerStart?.setOffset(3)
        llNumberPicker?.addView(pickerStart?.contentView)
    }

    private fun initListener() {
        btnCancel?.setOnClickListener {
            dismissPopupWindows()
        }
        btnDone?.setOnClickListener {
            singleCallback?.onSingleCallback(0, pickerStart?.selectedFirstItem)
            // A "—" second item is sent as an empty string, so receivers get no end value instead
            // of the dash.
            endNum = if (pickerStart?.selectedSecondItem == "—") "" else pickerStart?.selectedSecondItem
            singleCallback?.onSingleCallback(1, endNum)
            dismissPopupWindows()
        }
    }

    fun showPopupWindow(parent: View) {
        isShowPopup = true
        // Showing is posted to the parent's message queue, so it runs after any work already
        // pending there.
        parent.post {
            showAsDropDown(parent, 0, 0, Gravity.CENTER)
        }
    }

    fun dismissPopupWindows() {
        dismiss()
    }

}
