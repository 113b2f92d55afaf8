/*
 * Screen-sized input dialog on top of BasePopupWindows, with a title, a description, a text field
 * and two buttons. Callers fill it through the setters and then call showPopupWindow with a
 * window. The left button sends code 0 with false, and the right button sends code 2 with the
 * entered text. Each sends through the inherited singleCallback and then dismisses.
 * isShowBackground is set, so the base class resets the host window attributes on show and on
 * dismiss.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.utils.DeviceUtils

class CommonInputPopupWindows(activity: Activity) : BasePopupWindows(activity) {
    var tvTitle: TextView? = null
    var tvDesc: TextView? = null
    var btnLeft: TextView? = null
    var btnRight: TextView? = null
    var etInput: EditText? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        // This is set during construction so that every later show and dismiss applies the window
        // reset.
        isShowBackground = true
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_common_input, null)
        etInput = contentView!!.findViewById(cn.pelvira.app.R.id.etInput)
        // btnLeft holds the view with id btnDone, and btnRight holds the view with id btnCancel.
        btnLeft = contentView!!.findViewById(cn.pelvira.app.R.id.btnDone)
        btnRight = contentView!!.findViewById(cn.pelvira.app.R.id.btnCancel)
        tvTitle = contentView!!.findViewById(cn.pelvira.app.R.id.tvTitle)
        tvDesc = contentView!!.findViewById(cn.pelvira.app.R.id.tvDesc)

        // Being focusable lets the EditText receive typing. Outside touches do not dismiss this
        // popup.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false

        // Width and height take the full screen size, so the popup covers the whole screen.
        width = DeviceUtils.getScreenWidth(activity)
        height = DeviceUtils.getScreenHeight(activity)

        contentView!!.isFocusable = true
        contentView!!.isFocusableInTouchMode = true
        setBackgroundDrawable(ColorDrawable(0x00ffffff))
        update()
        setOnDismissListener {
            dismissPopupWindows()
        }
    }

    private fun initListener() {
        btnLeft?.setOnClickListener {
            // The payload type depends on the code (Boolean for 0, String for 2), so a callback
            // must check the code before casting.
            singleCallback?.onSingleCallback(0, false)
            dismissPopupWindows()
        }
        btnRight?.setOnClickListener {
            // If etInput were null, toString on the null result would send the text "null".
            singleCallback?.onSingleCallback(2, etInput?.text.toString())
            dismissPopupWindows()
        }
        //返回键监听
        contentView!!.requestFocus()
        // The listener returns true for every key, so keys delivered to the focused content,
        // including back, are consumed and do not close the dialog.
        contentView!!.setOnKeyListener { _, _, _ -> true }
    }

    fun setTitle(title: String?) {
        // A null or empty title hides the view and leaves the hint unchanged. A title such as "名称"
        // produces the hint "请输入名称".
        if (TextUtils.isEmpty(title)) {
            tvTitle?.visibility = GONE
        } else {
            tvTitle?.visibility = VISIBLE
            tvTitle?.text = title
            etInput?.hint = "请输入${title}"
        }
    }

    fun setDesc(desc: String?) {
        if (TextUtils.isEmpty(desc)) {
            tvDesc?.visibility = GONE
        } else {
            tvDesc?.visibility = VISIBLE
            tvDesc?.text = desc
        }
    }

    /**
     * color is a color resource id. The default 0 keeps the colour from the layout.
     */
    fun setLeftText(doneText: String, color: Int = 0) {
        btnLeft?.text = doneText
        if (color != 0) btnLeft?.setTextColor(ContextCompat.getColor(activity, color))
    }

    fun setRightText(cancelText: String, color: Int = 0) {
        btnRight?.text = cancelText
        if (color != 0) btnRight?.setTextColor(ContextCompat.getColor(activity, color))
    }

    fun setInputDef(input: String?) {
        // A null or empty value leaves the current text in the field as it is.
        if (!TextUtils.isEmpty(input)) etInput?.setText(input)
    }


    fun showPopupWindow(window: Window) {
        // The flag is set at once, but the actual show runs only when the decor view handles the
        // posted action. The popup is centred with no offset.
        isShowPopup = true
        window.decorView.post { showAtLocation(window.decorView, Gravity.CENTER, 0, 0) }
    }

    /*
     *pop取消
     */
    fun dismissPopupWindows() {
        dismiss()
    }
}
