/*
 * Shows a status title, a today count and a signed change against yesterday in an inflated layout,
 * colouring the change by its sign.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.dallator.app.R
import kotlinx.android.synthetic.main.view_home_status.view.*

class HomeStatusText : LinearLayout {
    // Holds the prefix chosen by the last setYesterdayCount call; each call overwrites it.
    var symbol = "+"

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_home_status, this)
    }

    fun setStatusTitle(title: String) {
        tvStatusTitle.text = title
    }

    fun setTodayCount(count: String) {
        tvTodayCount.text = count
    }

    // Positive counts get an explicit plus and red, negatives green with the minus coming from the
    // number itself, zero black: 5 gives "+5", -3 gives "-3", 0 gives "0".
    fun setYesterdayCount(count: Int) {
        if (count > 0) {
            symbol = "+"
            tvYesterdayCount.setTextColor(ContextCompat.getColor(context, R.color.color_red))
        } else if (count < 0) {
            symbol = ""
            tvYesterdayCount.setTextColor(ContextCompat.getColor(context, R.color.color_green_00C496))
        } else {
            symbol = ""
            tvYesterdayCount.setTextColor(ContextCompat.getColor(context, R.color.color_black_text))
        }
        tvYesterdayCount.text = "$symbol$count"
    }
}
