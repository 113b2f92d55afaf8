/*
 * Shows a wrap-content drop-down menu under a view with two choices, and reports events to the
 * base class's singleCallback as a code plus a value. Showing the menu reports code 0 before the
 * drop-down appears. A choice reports code 2 with 0 or 1, and closing reports code 1 through the
 * dismiss listener.
 */
package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.dallator.app.R

class ScanAndRecPopupWindows constructor(activity: Activity) : BasePopupWindows(activity) {
    private  var tvScanPhone:TextView?=null
    private  var tvRecPhone:TextView?=null
    init {
        initView()
        initListener()
    }

   private fun initView() {
        setShowBackground(true)
       contentView = LayoutInflater.from(activity).inflate(R.layout.pop_win_menu_scan_rec, null)

       tvScanPhone = contentView.findViewById(R.id.tvScanPhone)
       tvRecPhone = contentView.findViewById(cn.pelvira.app.R.id.tvRecPhone)
       // Not focusable but closes on outside touches, so the screen beneath keeps key input.
       isFocusable = false
       isOutsideTouchable=true
       width = WindowManager.LayoutParams.WRAP_CONTENT
       height = WindowManager.LayoutParams.WRAP_CONTENT
       contentView.isFocusable = true
       contentView.isFocusableInTouchMode = true
       setBackgroundDrawable(ColorDrawable(0x00ffffff))
       update()
        // A button tap runs dismissPopupWindows, which dismisses, and this listener then reports
        // code 1 once for the close.
        setOnDismissListener(OnDismissListener { dismissPopupWindows() })
    }

    private fun setDate() {

    }

    private fun initListener() {
      // The menu is closed before code 2 is sent, so this tap also triggers code 1 from the
      // dismiss listener.
      tvScanPhone?.setOnClickListener {
          dismissPopupWindows()
          if (null != singleCallback) {
              singleCallback!!.onSingleCallback(2, 0)
          }
      }

        tvRecPhone?.setOnClickListener {
            dismissPopupWindows()
            if (null != singleCallback) {
                singleCallback!!.onSingleCallback(2, 1)
            }
        }
    }
    /**
     * 在parent下方显示
     *
     * @param parent
     */
    fun showPopupWindow(parent: View) {
        isShowPopup = true
        parent.post(Runnable {
            if (null != singleCallback) {
                singleCallback!!.onSingleCallback(0, null)
            }
            showAsDropDown(parent)
       })

    }

    /**
     * 消失
     */
    fun dismissPopupWindows() {
        // While the menu is showing, this only dismisses and returns; the callback runs on the
        // re-entry from the dismiss listener, when isShowing is already false.
        if (isShowing) {
            dismiss()
            return
        }
        if (null != singleCallback) {
            singleCallback!!.onSingleCallback(1, null)
        }
        dismiss()
    }
}
