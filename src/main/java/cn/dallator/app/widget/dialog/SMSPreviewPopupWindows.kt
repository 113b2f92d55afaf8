/*
 * Shows a full-screen popup that previews SMS content rendered from HTML, next to a fixed note on
 * how message length is billed. Construction inflates the layout, sizes the popup to the screen
 * and wires the close button. Callers then pass text through setContent and show the popup over an
 * activity window with showPopupWindow.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import cn.dallator.app.R
import cn.dallator.app.utils.DeviceUtils

/**
 *短信检测弹窗提示
 */
class SMSPreviewPopupWindows(activity: Activity) : BasePopupWindows(activity) {
    var btnClose: Button? = null
    var tvShowUser: TextView? = null
    var tvContent: TextView? = null

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_preview, null)

        tvContent = contentView.findViewById(cn.pelvira.app.R.id.tvContent)
        tvShowUser = contentView.findViewById(R.id.tvShowUser)
        btnClose = contentView.findViewById(R.id.btnClose)
        if (tvShowUser != null) {
            tvShowUser?.text = "（【短信签名】+短信内容）的长度<=70字按一条计费，>70字计费规则：（整体长度+66）/67的整倍数计费。"
        }

        // Focusable and sized to the whole screen, so the popup takes input away from the activity
        // beneath it until it is dismissed.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        width = DeviceUtils.getScreenWidth(activity)
        height = DeviceUtils.getScreenHeight(activity)
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        setBackgroundDrawable(ColorDrawable(0x00ffffff))
        update()

        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dismissPopupWindows()
            }
        })
    }

    private fun initListener() {
        if (null != btnClose) {
            btnClose?.setOnClickListener(View.OnClickListener {
                dismissPopupWindows()
            })
        }
        // Focus is requested so that key events reach the key listener below.
        contentView.requestFocus()
        // 拦截所有按键事件
        contentView.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            true
        })

    }

    /**
     * Renders content as HTML, using the legacy mode flag on API 24 and later and the older
     * overload before that; if the text view was not found, the call does nothing.
     */
    fun setContent(content: String) {
        if (null != tvContent) {
            tvContent!!.text = when {
                Build.VERSION.SDK_INT >= 24 -> Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                else -> Html.fromHtml(content)
            }
        }
    }
    /**
     * 在屏幕中央显示
     *
     * @param window
     */
    fun showPopupWindow(window: Window) {
        // Showing is posted to the decor view's queue, so it runs after the current pass, once the
        // view can act as an anchor.
        isShowPopup = true
        window.decorView.post { showAtLocation(window.decorView, Gravity.CENTER, 0, 0) }

    }

    /**
     * 消失
     */
    private fun dismissPopupWindows() {
        dismiss()
    }
}
