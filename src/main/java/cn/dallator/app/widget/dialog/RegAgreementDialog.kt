/*
 * Shows a centred, full-width agreement dialog that closes from its close icon or the back key;
 * touches outside it are ignored.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import cn.dallator.app.R

class RegAgreementDialog(context: Context) : Dialog(context, R.style.time_interval_dialog) {
    init {
        initDialog()
        initView()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_reg_agreement)
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setWindowAnimations(R.style.dialogstyle)
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun initView() {
        findViewById<View>(R.id.ivCloseAgreement).setOnClickListener {
            dismiss()
        }
    }
}
