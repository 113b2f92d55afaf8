package cn.dallator.app.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker

import java.util.Calendar

/**
 * A date picker of three wheels, year, month and day ("2020年", "05月", "09日"), from
 * MIN_YEAR to ten years after this year. Months run 1-12. When the user turns a wheel the
 * listener gets the whole new date; the day wheel keeps to the length of the chosen month.
 */
class CustomDatePickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told the new date (month 1-12) whenever it changes through a wheel. */
    fun interface OnDateSelectedListener {
        fun onDateSelected(year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private val maxYear = Calendar.getInstance()[Calendar.YEAR] + YEARS_AHEAD

    private val yearPicker = NumberPicker(context)
    private val monthPicker = NumberPicker(context)
    private val dayPicker = NumberPicker(context)

    private var listener: OnDateSelectedListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        yearPicker.minValue = MIN_YEAR
        yearPicker.maxValue = maxYear
        yearPicker.displayedValues = Array(maxYear - MIN_YEAR + 1) { "${MIN_YEAR + it}年" }

        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.displayedValues = Array(12) { "${twoDigits(it + 1)}月" }

        setDayRange(31)

        for (picker in arrayOf(yearPicker, monthPicker, dayPicker)) {
            // Turned only, never typed into.
            picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            picker.wrapSelectorWheel = false
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            picker.setOnValueChangedListener { _, _, _ ->
                fitDaysToMonth()
                notifyDateSelected()
            }
        }

        val today = Calendar.getInstance()
        setDate(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    /**
     * Moves the wheels to the date (month 1-12) without telling the listener. Values out of range
     * are brought to the nearest one.
     */
    fun setDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        setDate(year, monthOfYear, dayOfMonth, false, false, false)
    }

    /**
     * Moves the wheels to the date (month 1-12). Each flag makes its wheel report the move to
     * the listener as a user's turn would: the listener is called once for every flag that is
     * true, each time with the whole new date. Like a turn, this happens only while the wheels
     * are in a shown window; before that the wheels just take the date.
     */
    fun setDate(
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int,
        reportYear: Boolean,
        reportMonth: Boolean,
        reportDay: Boolean
    ) {
        yearPicker.value = year.coerceIn(MIN_YEAR, maxYear)
        monthPicker.value = monthOfYear.coerceIn(1, 12)
        fitDaysToMonth()
        dayPicker.value = dayOfMonth.coerceIn(1, dayPicker.maxValue)
        if (!isAttachedToWindow) {
            return
        }
        if (reportYear) {
            notifyDateSelected()
        }
        if (reportMonth) {
            notifyDateSelected()
        }
        if (reportDay) {
            notifyDateSelected()
        }
    }

    private fun notifyDateSelected() {
        listener?.onDateSelected(yearPicker.value, monthPicker.value, dayPicker.value)
    }

    /** Gives the day wheel the length of the chosen month, e.g. 29 for February 2020. */
    private fun fitDaysToMonth() {
        val calendar = Calendar.getInstance()
        calendar.clear()
        calendar.set(yearPicker.value, monthPicker.value - 1, 1)
        val days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        if (days != dayPicker.maxValue) {
            val day = dayPicker.value
            setDayRange(days)
            dayPicker.value = day.coerceIn(1, days)
        }
    }

    private fun setDayRange(days: Int) {
        // The labels must be cleared first: NumberPicker checks them against the new range.
        dayPicker.displayedValues = null
        dayPicker.minValue = 1
        dayPicker.maxValue = days
        dayPicker.displayedValues = Array(days) { "${twoDigits(it + 1)}日" }
    }

    private fun twoDigits(value: Int): String = if (value < 10) "0$value" else "$value"

    private companion object {
        const val MIN_YEAR = 1900
        const val YEARS_AHEAD = 10
    }
}
