/*
 * Shows a confirm dialog whose text is rendered from HTML. Each of the two buttons closes the
 * dialog and then reports the choice to the callback set through setCall: 0 for the left button, 1
 * for the right.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.dallator.app.R

class ShowSendMsgDialog(context: Context,private val content:String) : Dialog(context, R.style.time_interval_dialog) {
    private var call: SendMsgSureCallBack? = null

    init {
        initDialog()
        initView()
    }

    fun setCall(callBack: SendMsgSureCallBack) {
        call = callBack
    }

    private fun initView() {
        findViewById<View>(R.id.tvDialogLeftBtn).setOnClickListener {
            // Dismiss runs first, so the dialog is already closed when the callback acts.
            dismiss()
            call?.toStep(0)
        }
        findViewById<View>(R.id.tvDialogRightBtn).setOnClickListener {
            dismiss()
            call?.toStep(1)
        }
        var tvContent = findViewById<TextView>(R.id.tvDialogContent)
        // API 24 and above use the flagged fromHtml overload, and older versions use the
        // single-argument one. Tags in content show up as styled text.
        tvContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) else
            Html.fromHtml(content)
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_shwo_send_replymsg)
        setCanceledOnTouchOutside(false)
        // The back key closes the dialog without calling toStep, so the callback sees neither 0
        // nor 1.
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
    }


    interface SendMsgSureCallBack {
        fun toStep(type: Int)
    }
}
