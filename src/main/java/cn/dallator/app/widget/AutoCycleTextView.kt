/*
 * A text view that always reports itself as focused, so behaviour that needs focus, such as
 * marquee scrolling, runs without the view holding real focus.
 */
package cn.dallator.app.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class AutoCycleTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun isFocused(): Boolean = true
}
