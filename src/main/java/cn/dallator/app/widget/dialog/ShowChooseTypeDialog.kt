/*
 * Shows a bottom sheet of four numbering types and reports the chosen one through
 * ChooseTypeCallBack. Each option dismisses the dialog first, then passes the matching
 * NumSettingUtils type constant to the callback. With no callback set, a tap only dismisses.
 * Cancel just dismisses.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import cn.dallator.app.R
import cn.dallator.app.utils.NumSettingUtils

class ShowChooseTypeDialog(context: Context) : Dialog(context, R.style.time_interval_dialog) {

    interface ChooseTypeCallBack {
        fun choose(type: Int)
    }

    /**
     * This is optional and can be set through setCall at any time before a tap, since the click
     * handlers read it only when clicked.
     */
    private var call: ChooseTypeCallBack? = null

    fun setCall(callBack: ChooseTypeCallBack) {
        this.call = callBack
    }

    private fun initView() {
        val tvNumbering = findViewById<View>(cn.pelvira.app.R.id.tvNumbering)
        tvNumbering.setOnClickListener {
            dismiss()
            call?.run { choose(NumSettingUtils.getInstance().TYPE_Natural_number) }
        }
        findViewById<View>(R.id.tvDateNumber).setOnClickListener {
            dismiss()
            call?.run { choose(NumSettingUtils.getInstance().TYPE_Date_Natural_number) }
        }
        findViewById<View>(R.id.tvDatePhone).setOnClickListener {
            dismiss()
            call?.run { choose(NumSettingUtils.getInstance().TYPE_Date_Phone_number) }
        }

        findViewById<View>(R.id.tvUserInput).setOnClickListener {
            dismiss()
            call?.run { choose(NumSettingUtils.getInstance().TYPE_Input_number) }
        }

        findViewById<View>(cn.pelvira.app.R.id.tvCancel).setOnClickListener { dismiss() }


    }

    /**
     * 初始化窗体大小
     */
    private fun initDialog() {
        setContentView(R.layout.dialog_show_choose_type)
        // Touching outside does not close the sheet, but the back key still cancels it.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(true)
        val window = this.window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogstyle)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * initDialog must run before initView, whose findViewById calls need the inflated layout.
     */
    init {
        initDialog()
        initView()
    }

}
