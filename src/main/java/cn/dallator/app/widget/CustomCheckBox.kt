/*
 * A RelativeLayout that inflates its own content and treats keyboard or touch focus as its checked
 * state. When it gains focus it swaps the inner layout's background to the checked image and
 * reports (0, true) to singleCallback. When it loses focus it restores the grey frame and reports
 * (0, false). Because a window has only one focused view, these views act as a single-choice
 * group. Texts and badge visibility come from XML attributes once at construction, and the public
 * setters can overwrite them later.
 */
package cn.dallator.app.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.dallator.app.R
import cn.dallator.app.interfaces.SingleCallback

/**
 * 支付方式的自定义控件
 */
class CustomCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
): RelativeLayout(context, attrs, defStyleAttr) {


    /**
     * 设置选择监听
     */
    @JvmField var singleCallback:SingleCallback<Int,Boolean>?=null
    fun setSingleCallback(callback: SingleCallback<Int, Boolean>?) { singleCallback = callback }

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_pay_item, this)
        // Focusable in touch mode lets a tap move focus here, which is the only thing that fires
        // the checked-state listener below.
        isFocusableInTouchMode = true
        findViewById<RelativeLayout>(R.id.supperLayout).setBackgroundResource(R.drawable.bg_frame_grey_white)

        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                // The first argument is always 0, so a listener shared by several of these views
                // cannot tell them apart from the arguments alone.
                singleCallback?.onSingleCallback(0,true)
                findViewById<RelativeLayout>(R.id.supperLayout).setBackgroundResource(R.mipmap.bg_check_pay)
            }else{
                singleCallback?.onSingleCallback(0,false)
                findViewById<RelativeLayout>(R.id.supperLayout).setBackgroundResource(R.drawable.bg_frame_grey_white)
            }
        }


        // Attributes are read by position in the payCheckView styleable array (0 desc, 1
        // give-away, 2 price, 3 new-user flag), so reordering that declaration changes which
        // attribute feeds which view.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.payCheckView, defStyleAttr, 0)
        val isShowNew = typedArray.getBoolean(3, false)
        findViewById<TextView>(R.id.tvNewUser).visibility = if (isShowNew) View.VISIBLE else View.GONE

        val priceText = typedArray.getString(2)
        findViewById<TextView>(R.id.tvPrice).text = priceText

        // Unlike setGiveAway, this sets the raw attribute text with no prefix and keeps the view
        // visible when it is empty.
        val giveAwayText = typedArray.getString(1)
        findViewById<TextView>(R.id.tvGiveAway).text = giveAwayText

        val descText = typedArray.getString(0)
        findViewById<TextView>(R.id.tvDesc).text = descText
        // Recycling must come after every read from typedArray.
        typedArray.recycle()
    }

    fun setPrice(priceText: String){
        findViewById<TextView>(R.id.tvPrice).text = priceText
    }

    /**
     * 设置新人专享 default is false不显示
     */
    fun setIsShowNew(text:String){
        // An empty string hides the badge; any other text is shown as the badge label.
        if (TextUtils.isEmpty(text)){
            findViewById<TextView>(R.id.tvNewUser).visibility = GONE
        }else{
            findViewById<TextView>(R.id.tvNewUser).text = text
            findViewById<TextView>(R.id.tvNewUser).visibility = View.VISIBLE
        }
    }

    fun setGiveAway(giveAwayText: String){
        if (TextUtils.isEmpty(giveAwayText)){
            findViewById<TextView>(R.id.tvGiveAway).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tvGiveAway).visibility = View.VISIBLE
            // Prepends "送", so "10" is shown as "送10".
            findViewById<TextView>(R.id.tvGiveAway).text = "送$giveAwayText"
        }
    }


    fun setDescText(descText: String){
        findViewById<TextView>(R.id.tvDesc).text = descText
    }



}
