/*
 * Builds a settings row by inflating view_system_set_item into this RelativeLayout and configuring
 * it from the SystemSetItemView attributes: a name, a divider line with an adjustable left inset,
 * and an optional switch, note value and description. After construction, callers change the same
 * child views through the public setters. setNoteValue hides the switch, and nothing here shows
 * the switch again except the attribute read at construction.
 */
package cn.dallator.app.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import cn.dallator.app.R

class SystemSetItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    init {
        initView(attrs, defStyleAttr)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_system_set_item, this)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SystemSetItemView, defStyleAttr, 0)
        // Attribute indexes within R.styleable.SystemSetItemView
        val tvSetNoteValue = typedArray.getString(5)
        // The string at index 5 is written to the tvSetName view. If it is empty, the layout's own
        // text stays.
        if (!TextUtils.isEmpty(tvSetNoteValue)) {
            val name: TextView = findViewById(R.id.tvSetName)
            name.text = tvSetNoteValue
        }

        // By default the line is shown, while the switch, note value and description start hidden.
        val showSetLine = typedArray.getBoolean(2, true)
        findViewById<View>(R.id.vSetLine).visibility = if (showSetLine) View.VISIBLE else View.GONE

        val showSwitch = typedArray.getBoolean(3, false)
        findViewById<Switch>(R.id.switchSet).visibility = if (showSwitch) View.VISIBLE else View.GONE

        val showNoteValue = typedArray.getBoolean(4, false)
        findViewById<TextView>(R.id.tvSetNoteValue).visibility = if (showNoteValue) View.VISIBLE else View.GONE

        val showDesc = typedArray.getBoolean(1, false)
        findViewById<TextView>(R.id.tvSetDesc).visibility = if (showDesc) View.VISIBLE else View.GONE

        // The dimension comes back in pixels and toInt truncates it, so 15.7 becomes a 15 px left
        // margin. The cast requires vSetLine to carry RelativeLayout params, otherwise it throws.
        val lineLeftValue = typedArray.getDimension(0, 0f)
        val lineLP = findViewById<View>(R.id.vSetLine).layoutParams as LayoutParams
        lineLP.leftMargin = lineLeftValue.toInt()
        typedArray.recycle()

    }

    fun setSwitchIsChecked(checked: Boolean) {
        findViewById<Switch>(R.id.switchSet).isChecked = checked
    }

    fun setOnCheckedChangeListener(onCheckedChangerListener: CompoundButton.OnCheckedChangeListener) {
        findViewById<Switch>(R.id.switchSet).setOnCheckedChangeListener(onCheckedChangerListener)
    }

    /**
     * Showing a description also forces the divider line visible, even if the attribute hid it.
     */
    fun setDesc(desc: String) {
        findViewById<TextView>(R.id.tvSetDesc).text = desc
        findViewById<TextView>(R.id.tvSetDesc).visibility = View.VISIBLE
        findViewById<View>(R.id.vSetLine).visibility = View.VISIBLE
    }

    /**
     * The note value takes the place of the switch, so both are never shown after this call.
     */
    fun setNoteValue(value: String) {
        findViewById<TextView>(R.id.tvSetNoteValue).visibility = View.VISIBLE
        findViewById<Switch>(R.id.switchSet).visibility = View.GONE
        findViewById<TextView>(R.id.tvSetNoteValue).text = value
    }
}
