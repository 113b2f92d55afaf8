/*
 * Shows a dialog at the bottom of the screen listing five grade choices and a cancel button. The
 * constructor copies the items, sets up the window, then binds items[0] through items[4] to the
 * rows tvCG1 to tvCG5 as grades 1 to 5. The list must therefore hold at least five entries, or
 * construction throws IndexOutOfBoundsException, and any extra entries are ignored. Tapping a row
 * passes its grade and text to the registered GradeCallBack, if there is one, and closes the
 * dialog.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.dallator.app.R

class CustomerGradeDialog
/**
 * Instantiates a new customer grade dialog.
 *
 * @param context the context
 */
(context: Context, items: List<String>) : Dialog(context, R.style.time_interval_dialog) {

    private val items = ArrayList<String>()
    private var mCallBack: GradeCallBack? = null

    init {
        this.items.addAll(items)
        initDialog()
        initView()
    }

    /**
     * 初始化dialog
     */
    private fun initDialog() {
        this.setContentView(R.layout.dialog_customer_grade)
        // Touching outside or pressing back cancels the dialog without calling the callback.
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)
        //获取当前Activity所在的窗体
        val dialogWindow = this.window
        //设置Dialog从窗体底部弹出
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        dialogWindow.setWindowAnimations(R.style.dialogstyle)
        val windowLayoutParams = dialogWindow.attributes
        windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT// 宽度
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvCGCancel).setOnClickListener { dismiss() }
        // For example, items[2] is shown in tvCG3, and tapping that row reports grade 3 with the
        // same string.
        clickTimeIntervalById(R.id.tvCG1, 1, items[0])
        clickTimeIntervalById(R.id.tvCG2, 2, items[1])
        clickTimeIntervalById(R.id.tvCG3, 3, items[2])
        clickTimeIntervalById(R.id.tvCG4, 4, items[3])
        clickTimeIntervalById(R.id.tvCG5, 5, items[4])
    }

    private fun clickTimeIntervalById(viewId: Int, grade: Int, text: String) {
        val itemView = findViewById<View>(viewId) as TextView
        itemView.text = text
        itemView.setOnClickListener {
            if (mCallBack != null) {
                mCallBack!!.grade(grade, text)
            }
            // The dialog closes whether or not a callback is registered.
            dismiss()
        }
    }

    interface GradeCallBack {
        fun grade(grade: Int, text : Any)
    }

    // The callback may be set after construction, because the row handlers read mCallBack at click
    // time; passing null stops reporting.
    fun setGradeCallBack(callBack: GradeCallBack?) {
        mCallBack = callBack
    }
}
