/*
 * A three-column year/month/day picker limited to the range from 1 January 2015 to today. The
 * month and day columns are rebuilt as the user scrolls. The year, month and day lists hold labels
 * such as "2018年", "05月" and "09日", and selectedCalender tracks the current pick. Choosing a year
 * rebuilds the month list and then, 100 ms later, the day list. Choosing a month rebuilds only the
 * day list. Each rebuild resets its column to the first entry, writes that value into
 * selectedCalender, and plays a pulse animation. initView must set the range before initTimer
 * fills the lists and addListener attaches the handlers.
 */
package cn.dallator.app.widget

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import cn.dallator.app.R
import java.util.Calendar

class CustomDatePicker : RelativeLayout {

    /**
     * Kotlin runs the property initializers before a secondary constructor's body, so the lists
     * and calendars already exist when initView uses them.
     */
    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        initView()
    }

    /**
     * 年
     */
    private val year: ArrayList<String> = ArrayList()

    /**
     * 月
     */
    private val month: ArrayList<String> = ArrayList()

    /**
     * 日
     */
    private val day: ArrayList<String> = ArrayList()

    private var startYear = 0
    private var startMonth = 0
    private var startDay = 0

    private var endYear = 0
    private var endMonth = 0
    private var endDay = 0

    private var spanYear = false
    private var spanMon = false
    private var spanDay = false

    private var selectedCalender:Calendar = Calendar.getInstance()
    private var startCalendar:Calendar = Calendar.getInstance()
    private var endCalendar:Calendar = Calendar.getInstance()


    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.custom_date_picker_layout, this)
        startYear = 2015
        startMonth = 1
        startDay = 1

        // The end date is the device's current date, read from a fresh Calendar, with the month
        // converted from zero-based to 1–12.
        endYear = endCalendar.get(Calendar.YEAR)
        endMonth = endCalendar.get(Calendar.MONTH) + 1
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH)

        // The flags are exclusive. With a 2015 start, spanYear is true in every later year, which
        // leaves spanMon and spanDay false. If the start and end fall on the same day, no flag is
        // set and all three lists stay empty.
        spanYear = startYear != endYear
        spanMon = !spanYear && startMonth != endMonth
        spanDay = !spanMon && startDay != endDay

        // Calendar months are zero-based, hence the −1. The time of day is kept from the
        // instance's creation.
        startCalendar.set(startYear, startMonth - 1, startDay)
        // Copying through a Date leaves selectedCalender and startCalendar as independent objects.
        selectedCalender.time = startCalendar.time

        initTimer()
        addListener()
    }


    private fun initTimer() {
        if (spanYear) {
            for (i in startYear..endYear) {
                year.add( "${i}年")
            }
            // The initial month list covers only the start year, e.g. 01–12 for 2015. Later years
            // get their months from monthChange.
            for (i in startMonth..12) {
                month.add( "${formatTimeUnit(i)}月")
            }
            // Days come from the start month, so for January 2015 this gives 01–31.
            for (i in startDay..startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                day.add( "${formatTimeUnit(i)}日")
            }
        } else if (spanMon) {
            year.add("${startYear}年")
            for (i in startMonth..endMonth) {
                month.add("${formatTimeUnit(i)}月")
            }
            for (i in startDay..startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                day.add("${formatTimeUnit(i)}日")
            }
        } else if (spanDay) {
            year.add("${startYear}年")
            month.add("${formatTimeUnit(startMonth)}月")
            for (i in startDay..endDay) {
                day.add("${formatTimeUnit(i)}日")
            }
        }
        loadComponent()
    }

    /**
     * 设置选中日期
     */
    fun setDate(sYear:Int,sMonthOfYear:Int,sDayOfMonth:Int){
        // Columns are selected by label text, built as the plain number followed by the unit
        // character. selectedCalender is not updated here.
        findViewById<DatePickerView>(R.id.year_pv).setSelected("${sYear}年")
        findViewById<DatePickerView>(R.id.month_pv).setSelected("${sMonthOfYear}月")
        findViewById<DatePickerView>(R.id.day_pv).setSelected("${sDayOfMonth}日")
    }

    private fun addListener(){
        findViewById<DatePickerView>(R.id.year_pv).setOnSelectListener(object :DatePickerView.onSelectListener{
            override fun onSelect(year: String) {
                // Parses the number before the suffix, e.g. "2018年" becomes 2018.
                selectedCalender.set(Calendar.YEAR,year.substring(0, year.indexOf("年")).toInt())
                monthChange()
            }
        })

        findViewById<DatePickerView>(R.id.month_pv).setOnSelectListener(object :DatePickerView.onSelectListener{
            override fun onSelect(month: String) {
                // Resetting the day to 1 first keeps a lenient Calendar from rolling over, e.g. 31
                // January switched to February would otherwise land in March.
                selectedCalender.set(Calendar.DATE,1);
                selectedCalender.set(Calendar.MONTH,month.substring(0, month.indexOf("月")).toInt() - 1)
                dayChange()
            }
        })

        findViewById<DatePickerView>(R.id.day_pv).setOnSelectListener(object :DatePickerView.onSelectListener{
            override fun onSelect(day: String) {
                selectedCalender.set(Calendar.DAY_OF_MONTH,day.substring(0, day.indexOf("日")).toInt())
            }
        })
    }

    private fun monthChange(){
        month.clear()

        val selectYear = selectedCalender.get(Calendar.YEAR)
        // The start year is checked first, so a year that is both start and end shows
        // startMonth..12.
        if (selectYear == startYear){
            for (i in startMonth .. 12){
                month.add("${formatTimeUnit(i)}月")
            }
        }else if (selectYear == endYear){
            for (i in 1 .. endMonth){
                month.add("${formatTimeUnit(i)}月")
            }
        }else{
            for (i in 1 ..12){
                month.add("${formatTimeUnit(i)}月")
            }
        }

        // The first entry becomes the selected month, matching setSelected(0) below. dayChange
        // then reads this month from selectedCalender.
        val s = month[0]
        selectedCalender.set(Calendar.MONTH, s.substring(0, s.indexOf("月")).toInt() - 1)

        findViewById<DatePickerView>(R.id.month_pv).setData(month)
        findViewById<DatePickerView>(R.id.month_pv).setSelected(0)
        executeAnimator(findViewById<DatePickerView>(R.id.month_pv))
        // The day list is rebuilt 100 ms later rather than at once, after the month column has
        // been reset.
        findViewById<DatePickerView>(R.id.month_pv).postDelayed(object : Runnable{
            override fun run() {
                dayChange()
            }
        },100)


    }

    private fun dayChange(){
        day.clear()

        val selectYear = selectedCalender.get(Calendar.YEAR)
        val selectMonth = selectedCalender.get(Calendar.MONTH) + 1

        // For the start month (January 2015) this gives days 01–31. For the end month, e.g. a
        // current date of the 15th, it gives 01–15. Any other month gets its full length.
        if (selectYear == startYear && selectMonth == startMonth){
            for (i in startDay .. selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH)){
                day.add("${formatTimeUnit(i)}日")
            }
        }else if (selectYear == endYear && selectMonth == endMonth){
            for (i in 1 .. endDay){
                day.add("${formatTimeUnit(i)}日")
            }
        }else{
            for (i in 1 .. selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH)){
                day.add("${formatTimeUnit(i)}日")
            }
        }

        // As in monthChange, the day column and selectedCalender are both reset to the first
        // entry.
        val s = day[0]
        selectedCalender.set(Calendar.DAY_OF_MONTH, s.substring(0, s.indexOf("日")).toInt())
        findViewById<DatePickerView>(R.id.day_pv).setData(day)
        findViewById<DatePickerView>(R.id.day_pv).setSelected(0)
        executeAnimator(findViewById<DatePickerView>(R.id.day_pv))
    }

    private fun executeAnimator( view:View) {
        // Over 200 ms the view fades out and back in while scaling to 1.3× and back.
        val pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f)
        val pvhY = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f)
        val pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f)
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            pvhX,
            pvhY,
            pvhZ
        ).setDuration(200).start()
    }

    /**
     * Pads to two digits, so 5 becomes "05" and 12 stays "12". The listeners rely on this suffixed
     * format when parsing labels back.
     */
    private fun formatTimeUnit(unit:Int):String{
        return when{
            unit < 10 -> "0$unit"
            else -> "$unit"
        }
    }

    private fun loadComponent(){
        findViewById<DatePickerView>(R.id.year_pv).setData(year)
        findViewById<DatePickerView>(R.id.month_pv).setData(month)
        findViewById<DatePickerView>(R.id.day_pv).setData(day)
        findViewById<DatePickerView>(R.id.year_pv).setSelected(0)
        findViewById<DatePickerView>(R.id.month_pv).setSelected(0)
        findViewById<DatePickerView>(R.id.day_pv).setSelected(0)
        executeScroll()
    }

    private fun executeScroll(){
        // A column with one entry or none is locked against scrolling.
        findViewById<DatePickerView>(R.id.year_pv).setCanScroll(year.size > 1)
        findViewById<DatePickerView>(R.id.month_pv).setCanScroll(month.size > 1)
        findViewById<DatePickerView>(R.id.day_pv).setCanScroll(day.size > 1)
    }

}
