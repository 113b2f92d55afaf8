/*
 * Shows a full-width bottom sheet holding a CustomDatePickerView. It keeps the picked year, month
 * and day in public fields and mirrors them as a formatted string in a text view. resetDate seeds
 * the fields with today's date and reattaches the picker listener, and each pick updates the
 * fields and reformats the text through setDate. The confirm button passes the displayed string,
 * with the tag from the last resetDate, to the DateCallBack and dismisses.
 */
package cn.dallator.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.widget.datepicker.CustomDatePickerView
import kotlinx.android.synthetic.main.dialog_date_picker.*
import java.util.Calendar

class DatePickerDialog(context: Context) : Dialog(context, R.style.time_interval_dialog) {
    private var mTag: Int = 0
    private var mCallBack: DateCallBack? = null

    var year = 0
    var monthOfYear = 0
    var dayOfMonth = 0

    init {
        initDialog()
        initView()
    }

    private fun initDialog() {
        setContentView(R.layout.dialog_date_picker)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        window!!.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogstyle) //设置窗口弹出动画
        window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            selectedDate()
        }
        // Runs with tag 0. A caller that needs another tag must call resetDate again, which also
        // resets the date to today.
        resetDate(mTag)
    }

    fun resetDate(tag: Int) {
        mTag = tag
        val calendar = Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        // Calendar months are zero-based, so one is added; the fields hold months 1 to 12.
        monthOfYear = calendar[Calendar.MONTH] + 1
        dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        cDatePicker.setDate(year, monthOfYear, dayOfMonth)

        cDatePicker.setOnDateSelectedListener(CustomDatePickerView.OnDateSelectedListener { year, monthOfYear, dayOfMonth ->
            this.year = year
            this.monthOfYear = monthOfYear
            this.dayOfMonth = dayOfMonth
            setDate()
        })

        setDate()
    }

    private fun setDate() {
        // Month and day are zero-padded to two digits before filling the time_format_long string,
        // e.g. March 5 gives "03" and "05".
        val tMY = if (monthOfYear < 10) {
            "0$monthOfYear"
        } else {
            monthOfYear.toString()
        }

        val tDM = if (dayOfMonth < 10) {
            "0$dayOfMonth"
        } else {
            dayOfMonth.toString()
        }
        tvYMD.text = context.getString(R.string.time_format_long, year, tMY, tDM)
        cDatePicker.setDate(year, monthOfYear, dayOfMonth)
    }

    private fun selectedDate() {
        // The callback receives the displayed text, not the numeric fields.
        mCallBack?.grade(mTag, tvYMD.text.toString().trim())
        dismiss()
    }

    fun setGradeCallBack(callBack: DateCallBack?) {
        mCallBack = callBack
    }

    interface DateCallBack {
        fun grade(tag: Int, date: String)
    }
}
