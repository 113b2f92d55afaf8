package cn.dallator.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.OnAnimEndListener

/**
 * The pull-to-refresh header of CustomRefreshLayout: a spinner and a line of text that follow
 * the pull ("下拉刷新", "释放刷新", "正在刷新...").
 */
class HeaderRefresh @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IHeaderView {

    private val progressBar: ProgressBar
    private val tvState: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = dp(20f)
        progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            visibility = View.GONE
        }
        addView(progressBar, LayoutParams(size, size).apply { rightMargin = dp(8f) })
        tvState = TextView(context).apply {
            setTextColor(Color.parseColor("#979A9F"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            text = PULL_TEXT
        }
        addView(tvState, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // Past the header's full height a release starts the refresh.
        tvState.text = if (fraction >= 1f) RELEASE_TEXT else PULL_TEXT
        progressBar.visibility = View.GONE
    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        if (fraction < 1f) {
            tvState.text = PULL_TEXT
        }
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        tvState.text = REFRESHING_TEXT
        progressBar.visibility = View.VISIBLE
    }

    override fun onFinish(animEndListener: OnAnimEndListener) {
        tvState.text = FINISH_TEXT
        progressBar.visibility = View.GONE
        animEndListener.onAnimEnd()
    }

    override fun reset() {
        tvState.text = PULL_TEXT
        progressBar.visibility = View.GONE
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private companion object {
        const val PULL_TEXT = "下拉刷新"
        const val RELEASE_TEXT = "释放刷新"
        const val REFRESHING_TEXT = "正在刷新..."
        const val FINISH_TEXT = "刷新完成"
    }
}
