/*
 * Shows a centered result notice built from a CommonDialogShowContentModel: its title, its content
 * text, and a success or failure icon chosen by its state flag. The views are filled once during
 * construction, so later changes to the model do not appear. The single bottom button dismisses
 * the dialog and then calls toStep on the callback registered with setCall, if there is one.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.dallator.app.R
import com.dalvovex.networkapi.api.model.CommonDialogShowContentModel

class CustomerMsgFailDesDialog(context: Context, mCommonDialogShowContentModel: CommonDialogShowContentModel) :
    Dialog(context, R.style.time_interval_dialog) {

    private var call: DDialogBtnCallBack? = null
    private var commonDialogShowContentModel: CommonDialogShowContentModel? = mCommonDialogShowContentModel

    init {
        initDialog()
        initView()
    }

    fun setCall(callBack: DDialogBtnCallBack) {
        this.call = callBack
    }

    private fun initView() {
        findViewById<View>(R.id.tvShowFailDialogBotBtn).setOnClickListener {
            // dismiss is called before toStep, so the callback runs after the dialog has been told
            // to close.
            dismiss()
            call?.toStep()
        }
        //标题
        val title = commonDialogShowContentModel?.title
        findViewById<TextView>(R.id.tvTitleShowFailSmsDialog).text =
        if (TextUtils.isEmpty(commonDialogShowContentModel?.title)) {
            commonDialogShowContentModel?.title = "温馨提示"
            commonDialogShowContentModel?.title
        } else {
            title
        }
        findViewById<TextView>(R.id.tvContentShowFailSmsDialog).text = commonDialogShowContentModel?.content
        val ivShowFailSmsDialog = findViewById<ImageView>(R.id.ivShowFailSmsDialog)
        // A true state picks the success icon and false the failure icon; the model must be
        // non-null here.
        if (commonDialogShowContentModel!!.state) {
            ivShowFailSmsDialog.setImageResource(R.mipmap.icon_show_dialog_success)
        } else {
            ivShowFailSmsDialog.setImageResource(R.mipmap.icon_show_dialog_fail)
        }
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_customer_msg_fail)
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
