/*
 * Shows a centered notice with a caller-supplied title and content and one button that dismisses
 * it and then calls toStep on the callback set with setCall. Title and content are written into
 * the views once, in the constructor.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.dallator.app.R

class CustomerUserNotOpenVipDes(
    context: Context,
    private var content: String,
    titleStr: String
) :
    Dialog(context, R.style.time_interval_dialog) {

    private var call: DDialogBtnCallBack? = null
    private var title = ""

    init {
        // The title must be assigned before initView runs, because initView reads it.
        this.title = titleStr
        initDialog()
        initView()
    }

    fun setCall(callBack: DDialogBtnCallBack) {
        this.call = callBack
    }

    private fun initView() {
        findViewById<View>(R.id.tvDesDialogBotBtn).setOnClickListener {
            dismiss()
            call?.toStep()
        }
        //标题
        findViewById<TextView>(R.id.tvDesDialogTitle).text =
            if (TextUtils.isEmpty(title)) {
                title = "温馨提示"
                title
            } else {
                title
            }
        findViewById<TextView>(R.id.tvDesDialogContent).text = content
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_open_vip_des)
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.dialogstyle) //设置窗口弹出动画
        window.attributes.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    interface DDialogBtnCallBack {
        fun toStep()
    }
}
