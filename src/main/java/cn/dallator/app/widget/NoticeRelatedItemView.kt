/*
 * Builds a notice row in a FrameLayout with a title, an optional right icon and top and bottom
 * divider lines whose left inset is configurable. Styled attributes are read once during
 * construction and the TypedArray is recycled; afterwards only the title and the icon's click
 * listener can change.
 */
package cn.dallator.app.widget

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import cn.dallator.app.R
import kotlinx.android.synthetic.main.view_notice_related_item.view.*

class NoticeRelatedItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_notice_related_item, this)
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.NoticeRelatedItemView, defStyleAttr, 0)

        val title = ta.getString(3)
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }

        val bold = ta.getBoolean(4, false)
        if (bold) {
            tvTitle.typeface = Typeface.DEFAULT_BOLD
        }

        val rightIcon = ta.getBoolean(2, false)
        ivRight.visibility = if (rightIcon) View.VISIBLE else View.GONE

        val bLine = ta.getBoolean(0, true)
        vBLine.visibility = if (bLine) View.VISIBLE else View.GONE

        val tLine = ta.getBoolean(5, true)
        vTLine.visibility = if (tLine) View.VISIBLE else View.GONE

        // The default inset is 15dp in pixels: at density 2.0 it is 30px, and at density 2.5 it is
        // 37.5, which toInt truncates to 37.
        val defaultLineMargin = 15 * resources.displayMetrics.density
        val tLeft = ta.getDimension(6, defaultLineMargin)
        // The lines' parent in the layout must be a RelativeLayout for this cast; the params
        // object is changed in place, which takes effect because no layout pass has run yet.
        val tLParams = vTLine.layoutParams as RelativeLayout.LayoutParams
        tLParams.leftMargin = tLeft.toInt()

        val bLeft = ta.getDimension(1, defaultLineMargin)
        val bLParams = vBLine.layoutParams as RelativeLayout.LayoutParams
        bLParams.leftMargin = bLeft.toInt()
        ta.recycle()
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setIconOnClick(click: OnClickListener) {
        ivRight.setOnClickListener(click)
    }
}
