/*
 * Builds one list row by inflating a row layout into a RelativeLayout and applying styled
 * attributes for left and right icons, main text, right text, text colour, an underline and a
 * new-message marker. All attributes are read once during construction and the TypedArray is then
 * recycled; afterwards only the right icon's listener, the marker and the right text can change
 * through public methods.
 */
package cn.dallator.app.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import cn.dallator.app.R
import kotlinx.android.synthetic.main.view_mine_item.view.*

class MineItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_mine_item, this)
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.MineItemView, defStyleAttr, 0)

        val leftIcon = ta.getDrawable(2)
        if (leftIcon != null) {
            ivMineItemLeftImage.setImageDrawable(leftIcon)
        }

        // Missing or empty strings keep the text from the inflated layout.
        val text = ta.getString(6)
        if (!TextUtils.isEmpty(text)) {
            tvMineItem.text = text
        }

        val rightText = ta.getString(4)
        if (!TextUtils.isEmpty(rightText)) {
            tvRightText.text = rightText
        }
        // Right text stays hidden unless the boolean at index 1 is true, even when text was
        // supplied.
        val showRightText = ta.getBoolean(1, false)
        tvRightText.visibility = if (showRightText) View.VISIBLE else View.GONE

        val textColor = ta.getColor(7,
            ContextCompat.getColor(context, R.color.FF30374B))
        tvMineItem.setTextColor(textColor)

        // Unlike the other flags here, the underline defaults to shown.
        val showUnderLine = ta.getBoolean(5, true)
        vUnderLine.visibility = if (showUnderLine) View.VISIBLE else View.GONE

        val hasNewMsg = ta.getBoolean(0, false)
        ivMineNewMsg.visibility = if (hasNewMsg) View.VISIBLE else View.GONE

        // Any drawable set here, including a plain colour, replaces the underline's background.
        val underLineColor = ta.getDrawable(9)
        if (underLineColor != null) {
            vUnderLine.setBackgroundDrawable(underLineColor)
        }

        val rightIcon = ta.getDrawable(3)
        if (rightIcon != null) {
            ivMineItemRightImage.setImageDrawable(rightIcon)
        }

        ta.recycle()
    }

    // A null listener is ignored, so an earlier listener stays attached.
    fun setArrowOnClick(onclick: OnClickListener?) {
        onclick?.run {
            ivMineItemRightImage.setOnClickListener(onclick)
        }
    }

    fun hasNewMsg(hasNew: Boolean) {
        ivMineNewMsg.visibility = if (hasNew) View.VISIBLE else View.GONE
    }

    fun setRightText(text: String) {
        tvRightText.text = text
    }

}
