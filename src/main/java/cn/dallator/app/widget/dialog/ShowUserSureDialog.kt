/*
 * Shows a plain-text confirmation with two buttons and an entry animation. A click closes the
 * dialog and then passes 0 (left) or 1 (right) to the callback given to setCall. The callback is
 * optional, and without it clicks only dismiss.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.dallator.app.R

class
ShowUserSureDialog(context: Context,private  val content:String) :
    Dialog(context, R.style.time_interval_dialog) {
    private var call: DDialogBtnCallBack? = null

    init {
        initDialog()
        initView()
    }

    fun setCall(callBack: DDialogBtnCallBack) {
        call = callBack
    }

    private fun initView() {
        findViewById<View>(R.id.tvDialogLeftBtn).setOnClickListener {
            dismiss()
            call?.toStep(0)
        }
        findViewById<View>(R.id.tvDialogRightBtn).setOnClickListener {
            dismiss()
            call?.toStep(1)
        }
        var tvContent = findViewById<TextView>(R.id.tvDialogContent)
        // Set as-is, unlike the other confirm dialogs, so any HTML tags appear literally.
        tvContent.text = content
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_shwo_user_sure)
        setCanceledOnTouchOutside(false)
        // Back cancels without a callback, and outside touches do nothing.
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.dialogstyle)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
    }



    // The type is 0 for the left button and 1 for the right.
    interface DDialogBtnCallBack {
        fun toStep(type: Int)
    }
}
