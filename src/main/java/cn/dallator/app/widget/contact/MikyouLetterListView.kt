package cn.dallator.app.widget.contact

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The A–Z index bar at the side of a sorted list: the letters A to Z and "#" stacked evenly over
 * its height. Touching or sliding over it reports the letter under the finger (each letter once
 * while the finger stays on it), and reports show() on touch and hide() on release, so the host
 * can show the current letter large in the middle of the screen.
 */
class MikyouLetterListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String?)
    }

    interface OnTouchingLetterShowHideListener {
        fun show()
        fun hide()
    }

    private val letters = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
    )

    private var onTouchingLetterChangedListener: OnTouchingLetterChangedListener? = null
    private var showHideListener: OnTouchingLetterShowHideListener? = null

    /** Index of the letter under the finger, -1 when not touched. */
    private var choose = -1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }

    private val normalColor = Color.parseColor("#FF979A9F")
    private val chooseColor = Color.parseColor("#FFFD6B01")
    private val touchBackground = Color.parseColor("#1A000000")

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = listener
    }

    fun setShowHideListener(listener: OnTouchingLetterShowHideListener) {
        this.showHideListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentHeight = height - paddingTop - paddingBottom
        if (contentHeight <= 0 || width <= 0) {
            return
        }
        val cellHeight = contentHeight.toFloat() / letters.size
        // Text fits the cell, at most 12sp.
        val maxSize = 12 * resources.displayMetrics.scaledDensity
        paint.textSize = Math.min(maxSize, cellHeight * 0.8f)
        val centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val fm = paint.fontMetrics
        for (i in letters.indices) {
            paint.color = if (i == choose) chooseColor else normalColor
            val centerY = paddingTop + cellHeight * i + cellHeight / 2
            val baseline = centerY - (fm.ascent + fm.descent) / 2
            canvas.drawText(letters[i], centerX, baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val contentHeight = height - paddingTop - paddingBottom
        val index = if (contentHeight <= 0) -1 else
            ((event.y - paddingTop) / contentHeight * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                setBackgroundColor(touchBackground)
                showHideListener?.show()
                choose(index)
            }
            MotionEvent.ACTION_MOVE -> choose(index)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                setBackgroundColor(Color.TRANSPARENT)
                choose = -1
                invalidate()
                showHideListener?.hide()
            }
        }
        return true
    }

    private fun choose(index: Int) {
        if (index < 0 || index == choose) {
            return
        }
        choose = index
        onTouchingLetterChangedListener?.onTouchingLetterChanged(letters[index])
        invalidate()
    }
}
