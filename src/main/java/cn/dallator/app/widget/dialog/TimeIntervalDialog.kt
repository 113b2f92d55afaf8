/*
 * Shows a cancellable dialog pinned to the bottom of the screen with four options, labelled from
 * the caller's list. The constructor copies the list, sets the layout and window, then wires each
 * option. Tapping an option sends its position (1 to 4) and its label to the registered callback,
 * if there is one, and closes the dialog. The callback is read when the tap happens, so it can be
 * set after construction.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import cn.dallator.app.R

class TimeIntervalDialog(context: Context, items: List<String>): Dialog(context, R.style.time_interval_dialog) {

    /**
     * This is a copy of the constructor list. Only the first four entries are read, so a shorter
     * list throws while the dialog is being built.
     */
    private val items = mutableListOf<String>()

    private var mCallBack: TimeIntervalCallBack? = null

    interface TimeIntervalCallBack {
        fun timeInterval(interval: Int, value: Any)
    }

    fun setTimeIntervalCallBack(callBack: TimeIntervalCallBack?) {
        this.mCallBack = callBack
    }

    init {
        this.items.addAll(items)
        initDialog()
        initView()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_time_interval)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogstyle)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    private fun initView() {
        findViewById<View>(R.id.tvTimeIntervalCancel).setOnClickListener {
            dismiss()
        }

        // Each row's type code is its position. For example, the second row reports 2 with
        // items[1] as its value.
        clickTimeIntervalById(R.id.tvTimeInterval1s, 1, items[0])
        clickTimeIntervalById(R.id.tvTimeInterval2s, 2, items[1])
        clickTimeIntervalById(R.id.tvTimeInterval3s, 3, items[2])
        clickTimeIntervalById(R.id.tvTimeInterval4s, 4, items[3])

    }

    private fun clickTimeIntervalById(viewId: Int, type: Int, value: String) {
        val itemView = findViewById<View>(viewId) as TextView
        itemView.text = value
        itemView.setOnClickListener {
            if (mCallBack != null) {
                mCallBack!!.timeInterval(type, value)
            }
            dismiss()
        }
    }

}
