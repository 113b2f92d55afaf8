/*
 * Drives a resend countdown on one or two TextViews through Android's CountDownTimer, which calls
 * onTick each interval and onFinish at the end once start is called. With two views, the time view
 * shows the seconds left while the action view is unclickable. With one view, that view shows the
 * label and seconds as coloured HTML. onFinish makes the action clickable again and restores
 * visibility or the plain label.
 */
package cn.dallator.app.utils

import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.TextView
import cn.dallator.app.R

class CountDownTimerUtils : CountDownTimer {
  private val mTvTime: TextView // 单独显示剩余时间
  private val mTvAction: TextView

  // 默认60秒，未传按钮时与时间共用同一个控件
  constructor(
    mTvTime: TextView,
    mTvAction: TextView = mTvTime,
    millisInFuture: Long = 60000,
    countDownInterval: Long = 1000
  ) : super(millisInFuture, countDownInterval) {
    this.mTvTime = mTvTime
    this.mTvAction = mTvAction
  }

  override fun onTick(millisUntilFinished: Long) {
    mTvAction.isClickable = false // 设置不可点击
    // True only when a separate action view was passed; the default argument makes both fields the
    // same view.
    if (mTvTime != mTvAction) { // 时间和按钮分离
      // The swap happens only while the time view is GONE, such as on the first tick after
      // onFinish, so later ticks only update text.
      if (View.GONE == mTvTime.visibility) {
        mTvTime.visibility = View.VISIBLE
        mTvAction.visibility = View.INVISIBLE
      }
      // Integer division truncates, so 59 999 ms left shows 59S.
      mTvTime.text = "${millisUntilFinished / 1000}S"
      mTvAction.text = "重新发送"
      mTvAction.setTextColor(mTvAction.context.resources.getColor(R.color.FF30374B))
    } else {
      val stringBuffer = StringBuffer() // 状态和时间使用不同颜色
      stringBuffer.append("<font color='#696B6F'>重新发送</font>")
      stringBuffer.append("<font color='#fd6b01'>(${millisUntilFinished / 1000}s)</font>")
      val openHtmlText: String = stringBuffer.toString()
      // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
      // fromHtml.
      mTvTime.text =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0及以上版本
          Html.fromHtml(
            openHtmlText,
            Html.FROM_HTML_MODE_LEGACY
          )
        } else {
          Html.fromHtml(openHtmlText)
        }
    }
  }

  override fun onFinish() {
    mTvAction.isClickable = true
    if (mTvTime != mTvAction) { // 时间和按钮分离
      mTvTime.visibility = View.GONE
      mTvAction.visibility = View.VISIBLE
    } else {
      // Replaces the coloured HTML with the plain label, dropping the seconds suffix.
      mTvAction.text = "重新发送"
    }
  }
}
