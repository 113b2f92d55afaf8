package cn.dallator.app.widget.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.dallator.app.R
import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.TimeUtils
import cn.dallator.app.widget.datepicker.CustomDatePickerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MenuDateSelectPopupWindows(activity: Activity) : BasePopupWindows(activity) {
    var btnDone: Button? = null
    var tvStartDateTitle: TextView? = null
    var tvEndDateTitle: TextView? = null
    var tvStartDate: TextView? = null
    var tvEndDate: TextView? = null
    var dpStart: CustomDatePickerView? = null
    var dpEnd: CustomDatePickerView? = null
    var cdpvNumStart: CustomDatePickerView? = null
    /**
     * These fields hold the selected start date. The month is 1-based (1 to 12), matching what
     * initListener stores.
     */
    var sYear = 0
    var sMonthOfYear = 0
    var sDayOfMonth = 0
    /**
     * These fields hold the selected end date, using the same 1-based month as the start fields.
     */
    var eYear = 0
    var eMonthOfYear = 0
    var eDayOfMonth = 0
    var llStartTime: LinearLayout? = null
    var llEndTime: LinearLayout? = null
    var btnLast30Day: RadioButton? = null
    var btnLast7Day: RadioButton? = null
    var btnToday: RadioButton? = null
    var btnYesterday: RadioButton? = null
    var radioGroup: RadioGroup? = null
    /**
     * A preset sets this flag just before it moves the pickers. The start picker's next selection
     * callback then clears the flag instead of relabelling the range as custom.
     */
    var autoSetStart = false
    var autoSetEnd = false
    /**
     * This label is reported with code 4 on Done. It holds either a preset button's text, or the
     * custom label once a picker selection arrives while its flag is unset.
     */
    var backText: String = "今天"


    private fun initView() {
        isShowBackground = true

        val contentView =
            LayoutInflater.from(activity).inflate(R.layout.pop_win_menu_date, null)
        this.contentView = contentView

        btnDone = getContentView().findViewById(cn.pelvira.app.R.id.btnDone)
        radioGroup = getContentView().findViewById(cn.pelvira.app.R.id.radioGroup)
        btnToday = getContentView().findViewById(R.id.btnToday)
        btnYesterday = getContentView().findViewById(R.id.btnYesterday)
        btnLast7Day = getContentView().findViewById(R.id.btnLast7Day)
        btnLast30Day = getContentView().findViewById(R.id.btnLast30Day)
        llStartTime = getContentView().findViewById(R.id.llStartTime)
        llEndTime = getContentView().findViewById(R.id.llEndTime)
        dpStart = getContentView().findViewById(R.id.dpStart)
        dpEnd = getContentView().findViewById(R.id.dpEnd)
        tvStartDateTitle = getContentView().findViewById(R.id.tvStartDateTitle)
        tvStartDate = getContentView().findViewById(R.id.tvStartDate)
        tvEndDateTitle = getContentView().findViewById(R.id.tvEndDateTitle)
        tvEndDate = getContentView().findViewById(R.id.tvEndDate)

        isFocusable = true
        isOutsideTouchable = true
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        getContentView().isFocusable = true
        getContentView().isFocusableInTouchMode = true
        // The value 0xffffff has a zero alpha byte, so this drawable is fully transparent.
        setBackgroundDrawable(ColorDrawable(0xffffff))
        update()
        // PopupWindow clears its showing state before it calls this listener. So after a dismiss,
        // the nested dismissPopupWindows call skips the early return, sends code 1, and its own
        // dismiss does nothing.
        setOnDismissListener { dismissPopupWindows() }
    }

    /**
     * This writes the current range into both labels through the time_format string and moves both
     * pickers to it. It is called once during setup and again after every preset.
     */
    private fun setDate() {
        tvStartDate?.text =
            activity.getString(R.string.time_format, sYear, sMonthOfYear, sDayOfMonth)
        tvEndDate?.text = activity.getString(R.string.time_format, eYear, eMonthOfYear, eDayOfMonth)
        dpStart?.setDate(sYear, sMonthOfYear, sDayOfMonth, true, false, false)
        dpEnd?.setDate(eYear, eMonthOfYear, eDayOfMonth, true, false, false)
    }

    private fun initListener() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so March comes back as 2 and is stored as 3.
        val monthOfYear = calendar[Calendar.MONTH] + 1
        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]

        cdpvNumStart?.setDate(year, monthOfYear, dayOfMonth)

        // Both ends start at the construction date, so pressing Done without touching anything
        // reports a one-day range under the default label.
        sYear = year
        sMonthOfYear = monthOfYear
        sDayOfMonth = dayOfMonth
        eYear = year
        eMonthOfYear = monthOfYear
        eDayOfMonth = dayOfMonth

        dpStart?.setDate(year, monthOfYear, dayOfMonth)
        dpEnd?.setDate(eYear, eMonthOfYear, eDayOfMonth)

        dpStart?.setOnDateSelectedListener { year, month, day ->
            Log.i("inffs", "initListener--start: $autoSetStart")
            // If a preset set the flag, this callback consumes it and keeps the preset's label.
            // Any other selection marks the range as custom.
            if (autoSetStart) {
                autoSetStart = false
            } else {
                backText = "自定义"
            }
            this@MenuDateSelectPopupWindows.sYear = year
            sMonthOfYear = month
            sDayOfMonth = day
            tvStartDate?.text = activity.getString(
                R.string.time_format,
                this@MenuDateSelectPopupWindows.sYear,
                sMonthOfYear,
                sDayOfMonth
            )
        }
        dpEnd?.setOnDateSelectedListener { year, month, day ->
            Log.i("inffs", "initListener---end: $autoSetEnd")
            if (autoSetEnd) {
                autoSetEnd = false
            } else {
                backText = "自定义"
            }
            this@MenuDateSelectPopupWindows.eYear = year
            eMonthOfYear = month
            eDayOfMonth = day
            tvEndDate?.text = activity.getString(
                R.string.time_format,
                this@MenuDateSelectPopupWindows.eYear,
                eMonthOfYear,
                eDayOfMonth
            )
        }

        setDate()
        // The start and end labels are converted through TimeUtils and padded to the start and end
        // of the day, then sent as codes 2 and 3. The label is sent as code 4, and the raw start
        // text as code 5, in that order.
        btnDone?.setOnClickListener {
            singleCallback?.onSingleCallback(
                2,
                TimeUtils.getDetailDate2(TimeUtils.timeChangeForTiming2(tvStartDate?.text.toString())) + " 00:00:00"
            )
            singleCallback?.onSingleCallback(
                3,
                TimeUtils.getDetailDate2(TimeUtils.timeChangeForTiming2(tvEndDate?.text.toString())) + " 23:59:59"
            )
            singleCallback?.onSingleCallback(4, backText)
            singleCallback?.onSingleCallback(5, tvStartDate?.text.toString())
            // Both flags are cleared so that a pending preset flag cannot hide the user's next
            // manual pick after the popup is reopened.
            autoSetStart = false
            autoSetEnd = false
            dismissPopupWindows()
        }
        // This shows only the start picker and highlights its title and date. The end block
        // mirrors it, so exactly one picker is visible after either tap.
        llStartTime?.setOnClickListener {
            dpStart?.visibility = View.VISIBLE
            dpEnd?.visibility = View.GONE
            tvStartDateTitle?.setTextColor(ContextCompat.getColor(activity, R.color.FC8C02))
            tvStartDate?.setTextColor(ContextCompat.getColor(activity, R.color.FC8C02))
            tvEndDateTitle?.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_black_text
                )
            )
            tvEndDate?.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_black_text
                )
            )
        }
        llEndTime?.setOnClickListener {
            dpStart?.visibility = View.GONE
            dpEnd?.visibility = View.VISIBLE
            tvStartDateTitle?.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.color_black_text
                )
            )
            tvStartDate?.setTextColor(ContextCompat.getColor(activity, R.color.color_black_text))
            tvEndDateTitle?.setTextColor(ContextCompat.getColor(activity, R.color.FC8C02))
            tvEndDate?.setTextColor(ContextCompat.getColor(activity, R.color.FC8C02))
        }
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.btnToday -> {
                    sYear = year
                    sMonthOfYear = monthOfYear
                    sDayOfMonth = dayOfMonth
                    eYear = year
                    eMonthOfYear = monthOfYear
                    eDayOfMonth = dayOfMonth
                    autoSetStart = true
                    autoSetEnd = true
                    backText = btnToday?.text.toString()
                    setDate()
                }
                R.id.btnYesterday -> {
                    // This subtracts one day (86,400,000 ms) from the current time, then reads
                    // indexes 0, 1 and 2 of the returned array as year, month and day.
                    val dateArray =
                        TimeUtils.getDetailDateArray(System.currentTimeMillis() - 86400000)
                    sYear = dateArray[0]
                    sMonthOfYear = dateArray[1]
                    sDayOfMonth = dateArray[2]
                    eYear = dateArray[0]
                    eMonthOfYear = dateArray[1]
                    eDayOfMonth = dateArray[2]
                    autoSetStart = true
                    autoSetEnd = true
                    backText = btnYesterday?.text.toString()
                    setDate()
                }
                R.id.btnLast7Day -> {
                    val startArray =
                        TimeUtils.getDetailDateArray(System.currentTimeMillis() - 86400000 * 7)
                    sYear = startArray[0]
                    sMonthOfYear = startArray[1]
                    sDayOfMonth = startArray[2]
                    eYear = year
                    eMonthOfYear = monthOfYear
                    eDayOfMonth = dayOfMonth
                    autoSetStart = true
                    autoSetEnd = true
                    backText = btnLast7Day?.text.toString()
                    setDate()
                }
                R.id.btnLast30Day -> {
                    val startArray =
                        TimeUtils.getDetailDateArray(System.currentTimeMillis() - 86400000L * 30)
                    sYear = startArray[0]
                    sMonthOfYear = startArray[1]
                    sDayOfMonth = startArray[2]
                    eYear = year
                    eMonthOfYear = monthOfYear
                    eDayOfMonth = dayOfMonth
                    autoSetStart = true
                    autoSetEnd = true
                    Log.i("inffs", "initListener---自定义: $autoSetStart$autoSetEnd")
                    backText = btnLast30Day?.text.toString()
                    setDate()
                }
            }
        }
    }

    /**
     * This anchors the popup below parent. Code 0 is sent to the callback before it appears.
     */
    fun showPopupWindow(parent: View) {
        isShowPopup = true
        // Posting defers both the callback and the show to a later pass of parent's UI-thread
        // queue, after the current call returns.
        parent.post(Runnable {
            if (null != singleCallback) {
                singleCallback!!.onSingleCallback(0, null)
            }
            showAsDropDown(parent)
        })
    }

    fun showPopupWindowBottom(parent: View) {
        // The bottom variant hides the preset buttons and the timeLayout block before showing at
        // the bottom edge. These views stay hidden if this instance is later shown as a drop-down.
        radioGroup?.visibility = View.GONE
        getContentView().findViewById<LinearLayout>(R.id.timeLayout).visibility = View.GONE
        isShowPopup = true
        parent.post(Runnable {
            if (null != singleCallback) {
                singleCallback!!.onSingleCallback(0, null)
            }
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        })
    }

    /**
     * A popup that is still showing is only dismissed here. Code 1 is sent on the follow-up call
     * from the dismiss listener, or directly if the popup was never showing.
     */
    fun dismissPopupWindows() {
        if (isShowing) {
            dismiss()
            return
        }
        if (null != singleCallback) {
            singleCallback!!.onSingleCallback(1, null)
        }
        dismiss()
    }

    /**
     * Views must be found before listeners are attached. Otherwise every safe call in initListener
     * would see null and wire nothing.
     */
    init {
        initView()
        initListener()
    }


    /**
     * 获取两个日期之间的间隔天数
     */
    fun getDaySub(beginDateStr: String?, endDateStr: String?): Long {
        // This parses both strings as yyyy-MM-dd and integer-divides the millisecond gap by
        // 86,400,000. For example, the 1st to the 8th of a month gives 7, and the reverse order
        // gives -7. A ParseException leaves the result at 0.
        var day: Long = 0
        val format = SimpleDateFormat("yyyy-MM-dd")
        var beginDate: Date
        var endDate: Date
        try {
            beginDate = format.parse(beginDateStr)
            endDate = format.parse(endDateStr)
            day = (endDate.time - beginDate.time) / (24 * 60 * 60 * 1000)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return day
    }
}
