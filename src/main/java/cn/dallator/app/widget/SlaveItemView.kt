/*
 * Builds a list row by inflating view_slave_item into this RelativeLayout, then applies the
 * SlaveItemView XML attributes to its title text and colour, its top and bottom divider lines and
 * its right-hand icon. All of this runs once in the constructor. After that, the only public hook
 * is a click listener on the icon.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.text.TextUtils

import androidx.core.content.ContextCompat

import cn.dallator.app.R

class SlaveItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_slave_item, this)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SlaveItemView, defStyleAttr, 0)

        // Attribute indexes within R.styleable.SlaveItemView
        val title = typedArray.getString(3)
        // An absent or empty title leaves the text the inflated layout already holds.
        if (!TextUtils.isEmpty(title)) {
            val title1: TextView = findViewById(R.id.tvSlaveItem)
            title1.text = title
        }
        val defaultColor = ContextCompat.getColor(context, R.color.FF30374B)
        val titleColor = typedArray.getColor(4, defaultColor)
        findViewById<TextView>(R.id.tvSlaveItem).setTextColor(titleColor)
        // Both lines are shown unless the attribute is false, and GONE also frees their space in
        // the row.
        val bottomLineVisible = typedArray.getBoolean(1, true)
        findViewById<View>(R.id.vBottomLine).visibility = if (bottomLineVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        val topLineVisible = typedArray.getBoolean(2, true)
        findViewById<View>(R.id.vTopLine).visibility = if (topLineVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Without this attribute the icon keeps the drawable from the layout.
        val rightIcon = typedArray.getDrawable(0)
        if (rightIcon != null) {
            findViewById<ImageView>(R.id.ivSlaveItem).setImageDrawable(rightIcon)
        }
        typedArray.recycle()

    }
    /**
     * A null listener is ignored, so passing null cannot remove a listener set earlier.
     */
    fun setArrowOnClick(onClick:OnClickListener?){
        if (onClick!=null){
            findViewById<ImageView>(R.id.ivSlaveItem).setOnClickListener(onClick)
        }
    }

}
