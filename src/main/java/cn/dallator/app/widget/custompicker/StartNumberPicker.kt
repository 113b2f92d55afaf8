/*
 * Builds a two-column linkage picker. The first column lists day numbers from 1 to the length of
 * the current month. The second column shows the same string-array resource whatever the first
 * selection is. The third column is turned off in two ways: the data provider reports it as
 * unused, and its column width is zero.
 */
package cn.dallator.app.widget.custompicker

import android.app.Activity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import java.util.Calendar
import java.util.GregorianCalendar

import cn.addapp.pickers.picker.LinkagePicker
import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.utils.TimeUtils

class StartNumberPicker(activity: Activity) : LinkagePicker(activity, CarNumberDataProvider()) {

    /**
     * A width of 0 for the third slot keeps that column from taking space, which matches isOnlyTwo
     * returning true.
     */
    override fun getColumnWidths(onlyTwoColumn: Boolean): IntArray {
        return intArrayOf(
            WRAP_CONTENT,
            WRAP_CONTENT,
            0
        )
    }

    class CarNumberDataProvider : LinkagePicker.DataProvider {
        private var numStarts: ArrayList<String> = arrayListOf()

        init {
            // The day count follows the month number: 28 for month 2 (29 in a leap year), 31 for months 1, 3, 5, 7, 8,
            // 10 and 12, and 30 otherwise.
            val mm: Int = TimeUtils.getDetailMM(System.currentTimeMillis()).toInt()
            // The default of 30 covers months 4, 6, 9 and 11. In September, for example, the list
            // ends at "30".
            var overDate = 30
            if (mm == 2) {
                // The leap-year check uses the year from a fresh calendar set to the current time,
                // not from the millisecond value read above.
                val calendar = GregorianCalendar()
                overDate = if (calendar.isLeapYear(calendar.get(Calendar.YEAR))) 29 else 28
            } else if (arrayListOf(1, 3, 5, 7, 8, 10, 12).contains(mm)) {
                overDate = 31
            }
            val listStart = arrayListOf<String>()
            for (time in 1..overDate) {
                listStart.add(time.toString())
            }
            numStarts = listStart
        }

        override fun isOnlyTwo(): Boolean {
            return true
        }

        override fun provideFirstData(): List<String> {
            return numStarts
        }

        override fun provideSecondData(firstIndex: Int): List<String> {
            // An index past the end is clamped to the last entry. The result is the same list for
            // every index, because parseData reads only the resource.
            return if (firstIndex >= numStarts.size) parseData(numStarts[numStarts.size - 1]) else parseData(numStarts[firstIndex])
        }

        override fun provideThirdData(firstIndex: Int, secondIndex: Int): List<String> {
            return mutableListOf()
        }

        private fun parseData(province: String): List<String> {
            // This throws if YLBApplication.instance is null, and it reads the resource again on
            // every call.
            val array = YLBApplication.instance!!.resources.getStringArray(R.array.start2num)
            return listOf(*array)
        }
    }


}
