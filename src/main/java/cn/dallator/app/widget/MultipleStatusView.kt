package cn.dallator.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Shows either its content (the children it has in the layout) or one state in their place:
 * empty, error or no network. The state is a centred line of text; showContent() brings the
 * content back. It starts on the content.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The children from the layout. */
    private val contentViews = ArrayList<View>()

    /** Created on the first state shown. */
    private var stateView: TextView? = null

    /** While a state shows: each content child's visibility from before, to restore. */
    private var savedVisibilities: Map<View, Int>? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            contentViews.add(getChildAt(i))
        }
    }

    /** 显示内容 */
    fun showContent() {
        stateView?.visibility = View.GONE
        setContentVisible(true)
    }

    /** 显示空数据 */
    fun showEmpty() {
        showState(EMPTY_TEXT)
    }

    /** 显示加载失败 */
    fun showError() {
        showState(ERROR_TEXT)
    }

    /** 显示无网络 */
    fun showNoNetwork() {
        showState(NO_NETWORK_TEXT)
    }

    private fun showState(text: String) {
        val view = stateView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#979A9F"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }.also { stateView = it }
        view.text = text
        view.visibility = View.VISIBLE
        setContentVisible(false)
    }

    private fun setContentVisible(visible: Boolean) {
        if (visible) {
            // Back to what each child had, so children the layout or the screen hid stay hidden.
            savedVisibilities?.forEach { (child, visibility) -> child.visibility = visibility }
            savedVisibilities = null
        } else {
            if (savedVisibilities == null) {
                savedVisibilities = contentViews.associateWith { it.visibility }
            }
            for (child in contentViews) {
                child.visibility = View.GONE
            }
        }
    }

    private companion object {
        const val EMPTY_TEXT = "暂无数据"
        const val ERROR_TEXT = "加载失败，请稍后重试"
        const val NO_NETWORK_TEXT = "网络连接失败，请检查网络"
    }
}
