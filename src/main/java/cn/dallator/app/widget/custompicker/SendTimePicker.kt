/*
 * Offers a three-wheel picker for a send time. The first wheel lists today and the next five days,
 * and the second and third show hour and minute strings from array resources. SendTimePicker
 * extends the library's LinkagePicker and replaces its center view, so that columns wrap their
 * content and labels can sit beside the wheels. CarNumberDataProvider builds its day list once,
 * when it is created, and returns the same hour and minute lists whatever is selected. The wheel
 * listeners write each pick back into the picker's selection fields and, when linkage is on, reset
 * and reload the later wheels.
 */
package cn.dallator.app.widget.custompicker

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import cn.addapp.pickers.adapter.ArrayWheelAdapter
import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.picker.LinkagePicker
import cn.addapp.pickers.util.LogUtils
import cn.addapp.pickers.widget.WheelView
import cn.dallator.app.R
import cn.dallator.app.YLBApplication
import cn.dallator.app.utils.TimeUtils

class SendTimePicker : LinkagePicker {
    /**
     * Each picker gets a new provider, so its day list is fixed at the moment the picker is
     * created.
     */
    constructor(activity: Activity) : super(activity, CarNumberDataProvider())

    /**
     * The flag is ignored and all three columns wrap their content. In makeCenterView,
     * weightEnable can still replace these widths.
     */
    override fun getColumnWidths(onlyTwoColumn: Boolean): IntArray {
        return intArrayOf(WRAP_CONTENT, WRAP_CONTENT, WRAP_CONTENT)
    }

    class CarNumberDataProvider : DataProvider {
        private var numStarts = ArrayList<String>()
        override fun isOnlyTwo(): Boolean {
            return false
        }

        override fun provideFirstData(): MutableList<String> {
            return numStarts
        }

        /**
         * The day index is ignored, so every day offers the same hours. Each call rereads
         * R.array.time_hour and needs YLBApplication.instance to be set, otherwise !! throws.
         */
        override fun provideSecondData(firstIndex: Int): List<String> {
            return listOf(*YLBApplication.instance!!.resources.getStringArray(R.array.time_hour))
        }

        override fun provideThirdData(firstIndex: Int, secondIndex: Int): List<String> {
            return listOf(*YLBApplication.instance!!.resources.getStringArray(R.array.time_minute))
        }

        init {
            val today = TimeUtils.getDetailMMDD(System.currentTimeMillis())

            // today followed by the next five days
            var next = 5
            val listStart = ArrayList<String>()
            listStart.add(today)
            // Each step adds i * 86 400 000 ms. For i = 5 that is 432 000 000, which is still
            // inside Int range before it is added to the Long timestamp. The finished list holds
            // six entries.
            for (i in 1..next) {
                listStart.add(TimeUtils.getDetailMMDD(System.currentTimeMillis() + (i * 24 * 60 * 60 * 1000)))
            }
            numStarts = listStart
        }
    }


    override fun makeCenterView(): View {
        // A null provider ends the call here with IllegalArgumentException, before any view is
        // built.
        if (provider == null) {
            throw IllegalArgumentException("please set data provider before make view")
        }
        val provider = provider
        val widths: IntArray = getColumnWidths(provider.isOnlyTwo())
        val layout = LinearLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER
        var firstParams = LinearLayout.LayoutParams(widths[0], WRAP_CONTENT)
        var thirdParams = LinearLayout.LayoutParams(widths[1], WRAP_CONTENT)
        var secondParams = LinearLayout.LayoutParams(widths[2], WRAP_CONTENT)
        // With weights on, the fixed widths give way to WRAP_CONTENT plus weight 1, so the wheels
        // share the row's spare width. secondParams gets its weight only when there are three
        // columns.
        if (weightEnable) {
            firstParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            thirdParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            secondParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            firstParams.weight = 1f
            thirdParams.weight = 1f
            if (!provider.isOnlyTwo()) {
                secondParams.weight = 1f
            }
        }

        val first = WheelView(activity)
        first.setCanLoop(canLoop)
        first.setTextSize(textSize)
        first.setSelectedTextColor(textColorFocus)
        first.setUnSelectedTextColor(textColorNormal)
        first.setLineConfig(lineConfig)
        first.adapter = ArrayWheelAdapter(this.provider.provideFirstData())
        first.currentItem = selectedFirstIndex
        first.layoutParams = firstParams
        layout.addView(first)
        // With outer labels, the label is a separate TextView added right after its wheel in the
        // row. Otherwise the wheel draws the label itself through setLabel.
        if (!TextUtils.isEmpty(firstLabel)) {
            if (isOuterLabelEnable) {
                val tv = TextView(activity)
                tv.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                tv.textSize = textSize
                tv.setTextColor(textColorFocus)
                tv.text = firstLabel
                layout.addView(tv)
            } else {
                first.setLabel(firstLabel)
            }
        }
        val second = WheelView(activity)
        second.setCanLoop(canLoop)
        second.setTextSize(textSize)
        second.setSelectedTextColor(textColorFocus)
        second.setUnSelectedTextColor(textColorNormal)
        second.setLineConfig(lineConfig)
        // The second and third wheels open on the lists that match the current first and second
        // selections.
        second.adapter = ArrayWheelAdapter(this.provider.provideSecondData(selectedFirstIndex))
        second.currentItem = selectedSecondIndex
        second.layoutParams = secondParams
        layout.addView(second)

        if (!TextUtils.isEmpty(secondLabel)) {
            if (isOuterLabelEnable) {
                val tv = TextView(activity)
                tv.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                tv.textSize = textSize
                tv.setTextColor(textColorFocus)
                tv.text = secondLabel
                layout.addView(tv)
            } else {
                second.setLabel(secondLabel)
            }
        }
        // The third WheelView is created even for two columns, so the listeners below can refer to
        // it. It is only configured and added to the row when isOnlyTwo is false.
        val third = WheelView(activity)
        if (!provider.isOnlyTwo()) {
            third.setCanLoop(canLoop)
            third.setTextSize(textSize)
            third.setSelectedTextColor(textColorFocus)
            third.setUnSelectedTextColor(textColorNormal)
            third.setLineConfig(lineConfig)
            third.adapter = ArrayWheelAdapter(this.provider.provideThirdData(selectedFirstIndex, selectedSecondIndex))
            third.currentItem = selectedThirdIndex
            third.layoutParams = thirdParams
            layout.addView(third)
            if (!TextUtils.isEmpty(thirdLabel)) {
                if (isOuterLabelEnable) {
                    val tv = TextView(activity)
                    tv.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                    tv.textSize = textSize
                    tv.setTextColor(textColorFocus)
                    tv.text = thirdLabel
                    layout.addView(tv)
                } else {
                    third.setLabel(thirdLabel)
                }
            }
        }

        // Picking a day stores it and, when linkage is on, resets hour and minute to index 0 and
        // reloads their adapters. With this provider the reloaded lists are identical, so the
        // visible effect is the jump back to the first hour and minute.
        first.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                selectedFirstIndex = index
                selectedFirstItem = item
                if (!canLinkage) {
                    return
                }
                selectedSecondIndex = 0
                selectedThirdIndex = 0

                LogUtils.error(this, "change second data after first wheeled")
                val secondItems: List<String> = this@SendTimePicker.provider.provideSecondData(selectedFirstIndex)
                second.adapter = ArrayWheelAdapter(secondItems)
                second.currentItem = selectedSecondIndex
                if (this@SendTimePicker.provider.isOnlyTwo()) {
                    return
                }
                val thirdItems: List<String> = this@SendTimePicker.provider
                        .provideThirdData(selectedFirstIndex, selectedSecondIndex)
                third.adapter = ArrayWheelAdapter(thirdItems)
                third.currentItem = selectedThirdIndex
            }
        })
        // Picking an hour resets only the minute wheel and leaves the day selection unchanged.
        second.setOnItemPickListener(object : OnItemPickListener<String> {
            override fun onItemPicked(index: Int, item: String) {
                selectedSecondItem = item
                selectedSecondIndex = index
                if (!canLinkage) {
                    return
                }
                selectedThirdIndex = 0

                if (this@SendTimePicker.provider.isOnlyTwo()) {
                    return
                }
                LogUtils.error(this, "change third data after second wheeled")
                val thirdItems: List<String> = this@SendTimePicker.provider
                        .provideThirdData(selectedFirstIndex, selectedSecondIndex)
                third.adapter = ArrayWheelAdapter(thirdItems)
                third.currentItem = selectedThirdIndex
            }
        })
        // In two-column mode the third wheel gets no listener, so selectedThirdIndex keeps
        // whatever value it already had.
        if (this@SendTimePicker.provider.isOnlyTwo()) {
            return layout
        }
        // The minute wheel only records its pick, since no later wheel depends on it.
        third.setOnItemPickListener(object : OnItemPickListener<String?> {
            override fun onItemPicked(index: Int, item: String?) {
                selectedThirdItem = item!!
                selectedThirdIndex = index
            }
        })
        return layout
    }
}
