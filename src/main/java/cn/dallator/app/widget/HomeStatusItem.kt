/*
 * Builds a title bar by inflating a shared title layout into a LinearLayout and applying styled
 * attributes to its back button, centre text and right image. Construction reads every attribute
 * once from a TypedArray, recycles it, then wires the back button and the left text to finish the
 * hosting Activity. Public setters let callers later change the centre text, colour and size, show
 * left or right text with listeners, or hide or rewire the back button.
 */
package cn.dallator.app.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.dallator.app.R
import kotlinx.android.synthetic.main.view_common_title.view.*

class HomeStatusItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this)
        // The TypedArray must be recycled before initView ends, so every attribute read happens
        // before the recycle call below.
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.commonTitleView, defStyleAttr, 0)

        val leftImage = ta.getDrawable(10)
        if (leftImage != null) {
            iBtnGoBack.setImageDrawable(leftImage)
        }

        val centerText = ta.getString(0)
        setTitleCenterText(centerText)
        // The default is handed to setTitleCenterSize, which treats it as sp, so it means 18sp;
        // a size given in the layout is already resolved to pixels.
        if (ta.hasValue(7)) {
            tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(7, 0.0F))
        } else {
            setTitleCenterSize(18.0F)
        }
        // Dimensions arrive in pixels and toInt truncates, so 12.7px becomes 12; bottom padding
        // comes from index 3 while left, right and top use 4, 5 and 6.
        val paddingLeft = ta.getDimension(4, 0.0F).toInt()
        val paddingRight = ta.getDimension(5, 0.0F).toInt()
        val paddingTop = ta.getDimension(6, 0.0F).toInt()
        val paddingBottom = ta.getDimension(3, 0.0F).toInt()
        setTitleCenterPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        // Falls back to Gravity.CENTER when the attribute is not set.
        val gravity = ta.getInteger(2, Gravity.CENTER)
        setTitleCenterGravity(gravity)

        val colorId = ContextCompat.getColor(context, android.R.color.black)
        val color = ta.getColor(1, colorId)
        setTitleCenterColor(color)

        val hideLeftImage = ta.getBoolean(8, false)
        if (hideLeftImage) {
            hideLeftImageButton()
        }

        val rightImage = ta.getDrawable(15)
        rightImage?.let {
            iBtnRightImage.visibility = View.VISIBLE
            iBtnRightImage.setImageDrawable(rightImage)
        }
        ta.recycle()
        // Both listeners cast the context to Activity only when clicked, so the view must be
        // created with an Activity context; setBackIconClick can later replace the back button's
        // handler.
        iBtnGoBack.setOnClickListener {
            (context as Activity).finish()
        }
        tvLeft.setOnClickListener { (context as Activity).finish() }
    }

    private fun setTitleCenterPadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
        tvCenter.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    private fun setTitleCenterGravity(gravity: Int) {
        tvCenter.gravity = gravity
    }

    // Null or empty input is ignored rather than clearing the text, so the earlier title stays.
    fun setTitleCenterText(centerText: String?) {
        if (!centerText.isNullOrEmpty()) {
            tvCenter.text = centerText
        }
    }

    // A null listener leaves any earlier listener attached, and empty text hides the view but
    // keeps its listener.
    fun setTitleRightText(right: String?, onclick: OnClickListener? = null) {
        if (!right.isNullOrEmpty()) {
            tvRight.text = right
            tvRight.visibility = View.VISIBLE
        } else {
            tvRight.visibility = View.GONE
        }

        onclick?.let {
            tvRight.setOnClickListener(onclick)
        }
    }

    // Empty text returns before the listener step, so neither visibility nor listener changes, and
    // left text is never hidden here.
    fun setTitleLeftText(text: String?, l: OnClickListener? = null) {
        if (text.isNullOrEmpty()) {
            return
        }
        tvLeft.visibility = View.VISIBLE
        tvLeft.text = text
        l?.apply { tvLeft.setOnClickListener(l) }
    }

    fun setTitleCenterColor(color: Int) {
        tvCenter.setTextColor(color)
    }

    // The value is taken as sp, so it scales with the user's font size setting.
    fun setTitleCenterSize(size: Float) {
        tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    fun hideLeftImageButton() {
        iBtnGoBack.visibility = View.GONE
    }

    // Searches this view and its inflated children by id; an unknown id gives null from
    // findViewById.
    fun getTitleView(resId: Int): View {
        return findViewById(resId)
    }

    // A null listener hides the back button instead of clearing its handler.
    fun setBackIconClick(onclick: OnClickListener?) {
        if (onclick == null) {
            iBtnGoBack.visibility = View.GONE
        } else {
            iBtnGoBack.setOnClickListener(onclick)
        }
    }
}
