/*
 * Shows a full-width popup with a title and two buttons at the bottom of a window, built on
 * BasePopupWindows. Construction inflates the layout, finds the three views and only then wires
 * the click handlers, so the title and button setters can be called right after creating it.
 * showPopupWindow then anchors the popup to the bottom of the given window. A click on either
 * button reports through singleCallback with code 0 and a flag, true for the left button and false
 * for the right, then dismisses.
 */
package cn.dallator.app.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dallator.app.R
import cn.dallator.app.utils.DeviceUtils

/**
 * 通用底部弹窗
 */
class CommonPopupBottomWindows(activity: Activity) : BasePopupWindows(activity) {
    var tvTitle: TextView? = null
    var btnLeft: TextView? = null
    var btnRight: TextView? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        // 导入布局
        setContentView(LayoutInflater.from(activity).inflate(R.layout.pop_win_bottom_common, null))
        tvTitle = contentView!!.findViewById(cn.pelvira.app.R.id.tvTitle)
        // The left field holds the btnDone view and the right field holds btnCancel.
        btnLeft = contentView!!.findViewById(cn.pelvira.app.R.id.btnDone)
        btnRight = contentView!!.findViewById(cn.pelvira.app.R.id.btnCancel)
        //设置弹出窗体可点击
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        //设置弹出窗体的宽
        width = DeviceUtils.getScreenWidth(activity)
        //设置弹出窗体的高
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView!!.isFocusable = true
        contentView!!.isFocusableInTouchMode = true
        //设置弹出窗体的背景
        this.setBackgroundDrawable(ColorDrawable(0xffffff))
        update()
        // Every dismissal goes through dismissPopupWindows, including ones not started by the two
        // buttons.
        setOnDismissListener { dismissPopupWindows() }
    }

    /**
     * 设置监听事件
     */
    private fun initListener() {
        //完成和取消
        btnLeft?.setOnClickListener {
            // The callback runs before dismissal, so it sees the popup still showing.
            singleCallback?.onSingleCallback(0, true)
            dismissPopupWindows()
        }
        btnRight?.setOnClickListener {
            singleCallback?.onSingleCallback(0, false)
            dismissPopupWindows()
        }

        // Focus on the content view lets its key listener receive key events, and the listener
        // returns true, so every key event delivered to it is consumed.
        contentView!!.requestFocus()
        // 拦截所有按键事件
        contentView!!.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
            return@setOnKeyListener true
        }
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * 设置左边的文字和颜色
     */
    fun setLeftText(doneText: String, color: Int = 0) {
        btnLeft?.text = doneText
        // color is a color resource id resolved with ContextCompat.getColor, and the default 0
        // keeps the current color; for example, setLeftText("OK") changes only the text.
        if (color != 0) btnLeft?.setTextColor(ContextCompat.getColor(activity, color))
    }

    /**
     * 设置右边的文字和颜色
     */
    fun setRightText(cancelText: String, color: Int = 0) {
        btnRight?.text = cancelText
        if (color != 0) btnRight?.setTextColor(ContextCompat.getColor(activity, color))
    }

    fun showPopupWindow(window: Window) {
        // The flag is set at once, before the posted task actually shows the popup.
        isShowPopup = true
        // Posting to the decor view defers showAtLocation until that view runs its queued work, so
        // a call made early, such as during onCreate, waits for the view to be attached.
        window.decorView.post {
            showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    @SuppressLint("ResourceAsColor")
    private fun dismissPopupWindows() {
        dismiss()
    }

}
