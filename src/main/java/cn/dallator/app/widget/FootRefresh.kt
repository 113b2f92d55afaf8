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

import com.lcodecore.tkrefreshlayout.IBottomView

/**
 * The load-more footer of CustomRefreshLayout: a spinner and a line of text that follow the pull
 * ("上拉加载更多", "释放加载更多", "正在加载...").
 */
class FootRefresh @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IBottomView {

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

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
        // Past the footer's full height a release starts loading.
        tvState.text = if (fraction >= 1f) RELEASE_TEXT else PULL_TEXT
        progressBar.visibility = View.GONE
    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        tvState.text = LOADING_TEXT
        progressBar.visibility = View.VISIBLE
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
        if (fraction < 1f) {
            tvState.text = PULL_TEXT
        }
    }

    override fun onFinish() {
        progressBar.visibility = View.GONE
    }

    override fun reset() {
        tvState.text = PULL_TEXT
        progressBar.visibility = View.GONE
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()

    private companion object {
        const val PULL_TEXT = "上拉加载更多"
        const val RELEASE_TEXT = "释放加载更多"
        const val LOADING_TEXT = "正在加载..."
    }
}
