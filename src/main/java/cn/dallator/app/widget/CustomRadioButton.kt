/*
 * Draws an underline below the text of a radio button while it is checked, using one drawable
 * shrunk to 80% of its natural size. setChecked adds or removes the underline on every state
 * change, and initView covers a button that is already checked when construction finishes.
 */
package cn.dallator.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import cn.dallator.app.R

class CustomRadioButton : AppCompatRadioButton {

    /**
     * Kotlin runs this initializer after the superclass constructor, so any setChecked call made
     * from the superclass constructor still sees null here.
     */
    private val drawableBottom = ContextCompat.getDrawable(context, R.drawable.bg_radio_btn_line)

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // setCompoundDrawables draws nothing unless bounds are set, so they are set here once, at
        // 80% of the intrinsic size; for example, a 50 by 10 drawable gets bounds of 40 by 8.
        drawableBottom?.setBounds(
            0, 0,
            (drawableBottom!!.intrinsicWidth * 0.8).toInt(), (drawableBottom!!.intrinsicHeight * 0.8).toInt()
        )
        // This re-applies the underline that a setChecked call during superclass construction
        // could not add, because the drawable was still null then.
        if (isChecked) {
            setCompoundDrawables(null, null, null, drawableBottom)
        }
    }

    /**
     * Passing null for all four sides removes the underline on uncheck.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        if (checked) {
            setCompoundDrawables(null, null, null, drawableBottom)
        } else {
            setCompoundDrawables(null, null, null, null)
        }
    }
}
