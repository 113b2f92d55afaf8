/*
 * A reusable title bar that inflates view_common_title and configures it from the commonTitleView
 * attributes: background, back and right icons, center title text with its padding, gravity and
 * color, and a second right button. By default, both the back button and the left text finish the
 * hosting screen by casting the context to Activity, which requires the view to sit in an Activity
 * context. The public setters let screens replace text, listeners and visibility later by writing
 * straight to the inflated child views.
 */
package cn.dallator.app.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import cn.dallator.app.R

import kotlinx.android.synthetic.main.view_common_title.view.*

class CommonTitleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_common_title, this)

        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.commonTitleView, defStyleAttr, 0)

        // Only true changes the background; false keeps whatever the layout defines.
        val isTransBG = typedArray.getBoolean(R.styleable.commonTitleView_isTransBG, false)
        if (isTransBG) {
            commonTitleParent.setBackgroundResource(R.drawable.bg_mine_header_transparent)
        }

        // 返回键
        val drawableLeftImage = typedArray.getDrawable(R.styleable.commonTitleView_leftButtonFor)
        if (drawableLeftImage != null) {
            iBtnGoBack.setImageDrawable(drawableLeftImage)
        }

        // 右侧按钮图片
        val drawableRigh2 = typedArray.getDrawable(R.styleable.commonTitleView_right2ImageResource)
        // Visibility is set only when a drawable is given; without one, the layout's own
        // visibility stays.
        if (drawableRigh2 != null) {
            right2Image.visibility = View.VISIBLE
            right2Image.setImageDrawable(drawableRigh2)
        }

        // 中间标题文字
        val centerText = typedArray.getString(R.styleable.commonTitleView_centerTextFor)
        // This goes through the public setter, so a missing attribute leaves the layout's own
        // title text in place.
        setTitleCenterText(centerText)

        // 右侧按钮文字
        val right2Text = typedArray.getString(R.styleable.commonTitleView_right2TextFor)
        if (!TextUtils.isEmpty(right2Text)) {
            tvRight2Text.text = right2Text
            tvRight2Text.visibility = View.VISIBLE
        }

        // 中间TextView设置Padding
        val left = typedArray.getDimension(R.styleable.commonTitleView_centerTextPaddingLeft, 0f).toInt()
        val top = typedArray.getDimension(R.styleable.commonTitleView_centerTextPaddingTop, 0f).toInt()
        val right = typedArray.getDimension(R.styleable.commonTitleView_centerTextPaddingRight, 0f).toInt()
        val bottom = typedArray.getDimension(R.styleable.commonTitleView_centerTextPaddingBottom, 0f).toInt()
        setTitleCenterPadding(left, top, right, bottom)

        // 中间TextView Gravity
        val centerTextGravity : Int = typedArray.getInteger(R.styleable.commonTitleView_centerTextGravity,Gravity.CENTER)
        setTitleCenterGravity(centerTextGravity)

        // 中间标题文字颜色
        val defaultColor : Int = ContextCompat.getColor(context, android.R.color.white)
        val centerTextColor = typedArray.getColor(R.styleable.commonTitleView_centerTextColorFor, defaultColor)
        setTitleCenterColor(centerTextColor)

        val isHideLeft = typedArray.getBoolean(R.styleable.commonTitleView_isHideLeftImage, false)
        if (isHideLeft) {
            hideLeftImageButton()
        }

        // 右侧按钮图片
        val drawableRightImage = typedArray.getDrawable(R.styleable.commonTitleView_rightButtonFor)
        if (drawableRightImage != null) {
            iBtnRightImage.visibility = View.VISIBLE
            iBtnRightImage.setImageDrawable(drawableRightImage)
        }
        // Every attribute is read before recycling. The default handlers attached after this need
        // no attributes, but they require the context to be an Activity.
        typedArray.recycle()

        // 标题栏的返回键监听
        iBtnGoBack.setOnClickListener {
            (context as Activity).finish()
        }
        // 标题栏的返回键监听
        tvLeft.setOnClickListener {
            (context as Activity).finish()
        }
    }


    private fun setTitleCenterPadding(left: Int, top: Int, right: Int, bottom: Int) {
        this@CommonTitleView.tvCenter.setPadding(left, top, right, bottom)
    }

    private fun setTitleCenterGravity(centerTextGravity: Int) {
        this@CommonTitleView.tvCenter.gravity = centerTextGravity
    }

    /**
     * 设置中间标题文字
     *
     * @param centerText 文本
     */
    fun setTitleCenterText(centerText: String?) {
        // Null or empty text is ignored rather than clearing the title, so this setter cannot
        // blank the center text.
        if (!TextUtils.isEmpty(centerText)) {
            this@CommonTitleView.tvCenter.text = centerText
        }
    }

    // Empty text hides the right label. A null listener keeps any listener set earlier instead of
    // clearing it.
    fun setTitleRightText(right: String?, onclick: OnClickListener? = null) {
        if (!TextUtils.isEmpty(right)) {
            this@CommonTitleView.tvRight.text = right
            this@CommonTitleView.tvRight.visibility = View.VISIBLE
        } else {
            this@CommonTitleView.tvRight.visibility = View.GONE
        }

        if (onclick != null) {
            this@CommonTitleView.tvRight.setOnClickListener(onclick)
        }

    }

    // Unlike setTitleRightText, empty text changes nothing here, and the listener is replaced only
    // when the text is non-empty; otherwise the default finish handler stays.
    fun setTitleLeftText(text: String?, l: OnClickListener? = null) {
        if (!TextUtils.isEmpty(text)) {
            tvLeft.visibility = View.VISIBLE
            tvLeft.text = text
            if (l != null) {
                tvLeft.setOnClickListener(l)
            }
        }
    }


    fun setTitleCenterColor(color: Int) {
        this@CommonTitleView.tvCenter.setTextColor(color)
    }

    // The size is read as sp, so 16f follows the user's font scale as well as screen density.
    fun setTitleCenterSize(size: Float) {
        this@CommonTitleView.tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }


    fun hideLeftImageButton() {
        iBtnGoBack.visibility = View.GONE
    }

    // Searches this bar's own view tree, so only ids inside the title layout can be found.
    fun getTitleView(resId: Int): View {
        return findViewById(resId)
    }

    fun setBackIconClick(onclick: OnClickListener?) {
        // Null hides the back button instead of clearing its listener; a non-null listener
        // replaces the default finish behaviour.
        if (onclick == null) iBtnGoBack.visibility = View.GONE
        else
            iBtnGoBack.setOnClickListener(onclick)
    }

    // The listener goes on rlRightButton, not directly on tvRight2Text or right2Image.
    fun setRight2Click(onclick: OnClickListener?) {
        this@CommonTitleView.rlRightButton.setOnClickListener(onclick)
    }
    fun setRight2Click(text: String, onclick: OnClickListener?) {
        // Empty text hides the label, but the text is still assigned and the listener is still
        // set.
        tvRight2Text.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        tvRight2Text.text = text
        this@CommonTitleView.rlRightButton.setOnClickListener(onclick)
    }

    fun setRight2TextEnable(isEnable: Boolean) {
        // Enabled state and visibility always change together here, so disabling also hides the
        // label.
        tvRight2Text.isEnabled = isEnable
        tvRight2Text.visibility = if (isEnable) View.VISIBLE else View.GONE
    }

    /**
     * 右侧按钮图片
     */
    fun setRight2ImageView(resId: Int) {
        // Forces the image visible; this class has no setter that hides it again.
        right2Image.visibility = View.VISIBLE
        right2Image.setImageResource(resId)
    }

    /**
     * 右侧按钮图片
     */
    fun setRightIconClick(onclick: OnClickListener?) {
        // Null hides the right icon and also clears its listener. A non-null listener does not
        // show a hidden icon; in this class only the rightButtonFor attribute makes it visible.
        if (onclick == null) iBtnRightImage.visibility = View.GONE
        iBtnRightImage.setOnClickListener(onclick)
    }
}
