/*
 * Shows a centred agreement dialog that back presses and outside touches cannot dismiss, so the
 * close icon is the only way out.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import cn.dallator.app.R

class VipAgreementDialog(context: Context): Dialog(context, R.style.time_interval_dialog) {

    /**
     * initDialog must run first, because initView looks up views in the content view that
     * initDialog sets.
     */
    init {
        initDialog()
        initView()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_vip_agreement)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window
        window!!.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.dialogstyle)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    private fun initView() {
        findViewById<View>(R.id.ivCloseAgreement).setOnClickListener {
            dismiss()
        }
    }

}
