/*
 * Provides a list row that inflates a layout with a left and a right TextView and sets them up
 * from XML attributes. Set attributes are applied: the left text, the right text, both colors, an
 * optional star after the left text, and an optional arrow after the right text. Missing colors
 * fall back to app color resources. Empty text keeps whatever the layout already holds. Once set
 * up, callers can read and replace the right text and attach a click listener to the whole row.
 */
package cn.dallator.app.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.dallator.app.R

class CustomerTextItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        // The layout is inflated with this view as its root, so tvLText and tvRText become
        // children and findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.view_customer_text_item, this)
        // Passing defStyleAttr lets a theme style supply values that the XML tag does not set.
        val mTypedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.CustomerTextItemView, defStyleAttr, 0)
        //LText
        val lText = mTypedArray?.getString(R.styleable.CustomerTextItemView_ctiLText)
        if (!TextUtils.isEmpty(lText)) {
            findViewById<TextView>(R.id.tvLText).text = lText
        }

        val lDColor = ContextCompat.getColor(context, R.color.FF30374B)
        val lColor = mTypedArray?.getColor(R.styleable.CustomerTextItemView_ctiLTextColor, lDColor)
        // The elvis fallback keeps the default color if the typed array lookup yields null.
        findViewById<TextView>(R.id.tvLText).setTextColor(lColor ?: lDColor)

        val important = mTypedArray?.getBoolean(R.styleable.CustomerTextItemView_ctiImportantLText, false) ?: false
        // Bounds are set by hand because setCompoundDrawables ignores a drawable that has no
        // bounds.
        val rDrawable = resources.getDrawable(R.drawable.ic_important_star)
        rDrawable.setBounds(0, 0, rDrawable.intrinsicWidth, rDrawable.intrinsicHeight)
        // When important is false, passing null clears any right drawable on the left text.
        findViewById<TextView>(R.id.tvLText).setCompoundDrawables(null, null, if (important) rDrawable else null, null)

        val rText = mTypedArray?.getString(R.styleable.CustomerTextItemView_ctiRText)
        if (!TextUtils.isEmpty(rText)) {
            findViewById<TextView>(R.id.tvRText).text = rText
        }
        val rDColor = ContextCompat.getColor(context, R.color.BEC1C6)
        val rColor = mTypedArray?.getColor(R.styleable.CustomerTextItemView_ctiRTextColor, rDColor)
        findViewById<TextView>(R.id.tvRText).setTextColor(rColor ?: rDColor)

        val arrow = mTypedArray?.getBoolean(R.styleable.CustomerTextItemView_ctiRArrow, false) ?: false
        // With no arrow, the right text keeps the compound drawables it got from the layout.
        if (arrow) {
            val arrowDrawable = resources.getDrawable(R.drawable.ic_right_arrow_bec1)
            arrowDrawable.setBounds(0, 0, arrowDrawable.intrinsicWidth, arrowDrawable.intrinsicHeight)
            findViewById<TextView>(R.id.tvRText).setCompoundDrawables(null, null, arrowDrawable, null)
        }

        // Recycling has to come after the last attribute read, because the typed array must not be
        // used once it is recycled.
        mTypedArray?.recycle()
    }

    fun setRText(text: String) {
        findViewById<TextView>(R.id.tvRText).text = text
    }

    /**
     * This sets the listener on the whole row, not on either TextView.
     */
    fun setClickListener(listener: OnClickListener) {
        this.setOnClickListener(listener)
    }

    /**
     * This returns what the right TextView shows now, whether it came from XML or from setRText.
     */
    fun getRText(): String {
        return findViewById<TextView>(R.id.tvRText).text.toString()
    }

}
