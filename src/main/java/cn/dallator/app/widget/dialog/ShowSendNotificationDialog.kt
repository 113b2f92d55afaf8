/*
 * Asks the user to confirm sending a notification, with the message given as HTML. Either button
 * closes the dialog and then calls toStepSend on the registered callback, left with 0 and right
 * with 1. If no callback was set, the buttons only close it.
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

class ShowSendNotificationDialog(context: Context, private val content:String) : Dialog(
    context,
    R.style.time_interval_dialog
) {


    private var call: SendNotificationSureCallBack? = null

    init {
        initDialog()
        initView()
    }

    fun setCall(callBack: SendNotificationSureCallBack) {
        call = callBack
    }

    private fun initView() {
        findViewById<View>(R.id.tvDialogLeftBtn).setOnClickListener {
            dismiss()
            call?.toStepSend(0)
        }
        findViewById<View>(R.id.tvDialogRightBtn).setOnClickListener {
            dismiss()
            call?.toStepSend(1)
        }
        var tvContent = findViewById<TextView>(R.id.tvDialogContent)
        // Parsed as HTML, so markup in content is shown as formatting. From API 24 on, the legacy
        // mode flag is passed.
        tvContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(content)
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_shwo_send_notification)
        setCanceledOnTouchOutside(false)
        // Back closes the dialog without calling toStepSend, while touches outside are ignored.
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
    }


    /**
     * Called after the dialog has been dismissed.
     */
    interface SendNotificationSureCallBack {
        fun toStepSend(type: Int)
    }
}
