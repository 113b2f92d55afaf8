/*
 * Shows a full-screen loading overlay with a frame animation that swallows touches and key presses
 * while it is visible. showPopupWindow starts the animation and posts the actual show. Unless a
 * long show is requested, it also schedules an automatic dismissal on a main-thread handler.
 * dismissPopupWindows cancels that timer and stops the animation.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import cn.dallator.app.R

class LoadingPopupWindows(activity: Activity) : BasePopupWindows(activity) {

    private var requestProgressBar: ProgressBar? = null
    private var ivAnim: ImageView? = null
    /**
     * Set on show and cleared on dismiss. The posted show checks it, so dismissing before the post
     * runs keeps the overlay hidden.
     */
    private var showRequested = false
    private val autoDismiss = Runnable { dismissPopupWindows() }
    private val handler = Handler(Looper.getMainLooper())

    init {
        initView()
        initListener()
    }

    private fun initView() {
        setShowBackground(true)
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_loading, null)
        contentView.findViewById<LinearLayout>(R.id.superLayout).setOnClickListener {
            //消费点击，避免传到下层
        }
        requestProgressBar = contentView.findViewById(R.id.requestProgressBar)
        ivAnim = contentView.findViewById(R.id.ivAnim)
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        this.setBackgroundDrawable(ColorDrawable(0))
        this.update()
        setOnDismissListener {
            dismissPopupWindows()
        }
    }

    private fun initListener() {
        contentView.requestFocus()
        // Returning true consumes every key, including Back, so the overlay cannot be closed from
        // the keys. This relies on the window being focusable.
        contentView.setOnKeyListener { _, _, _ ->
            //拦截所有按键
            true
        }
    }

    fun showPopupWindow(parent: View, isLongShow: Boolean = false) {
        (ivAnim?.drawable as AnimationDrawable).start()
        setShowPopup(true)
        showRequested = true
        // Cancels any pending auto-dismiss first, so a repeated call restarts the 5000 ms timer
        // and a long show is not cut short by an earlier timer.
        handler.removeCallbacks(autoDismiss)
        parent.post {
            if (showRequested) showAtLocation(parent, Gravity.CENTER, 0, 0)
        }
        if (!isLongShow) {
            handler.postDelayed(autoDismiss, 5000)
        }
    }

    fun dismissPopupWindows() {
        showRequested = false
        handler.removeCallbacks(autoDismiss)
        (ivAnim?.drawable as AnimationDrawable).stop()
        dismiss()
    }
}
