/*
 * Draws the text of a TextView filled with a left-to-right gradient of two fixed colors. The
 * gradient spans the measured width. onDraw skips super, so only this single centered drawText
 * call appears on screen.
 */
package cn.dallator.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Description: 渐变色文字
 */
class GradientColorTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var mLinearGradient: LinearGradient? = null
    private var mPaint: Paint? = null
    private var mViewWidth = 0f
    private val mTextBound = Rect()

    /**
     * The gradient and text bounds are rebuilt on every draw, so changes to the width or text show
     * up at once.
     */
    override fun onDraw(canvas: Canvas) {
        mViewWidth = measuredWidth.toFloat()
        mPaint = paint
        val mTipText = text.toString()
        mPaint?.getTextBounds(mTipText, 0, mTipText.length, mTextBound)
        //参数一为渐变起初点坐标x位置，参数二为y轴位置，参数三和四分辨对应渐变终点，最后参数为平铺方式，这里表示为复制
        mLinearGradient = LinearGradient(
            0f, 0f, mViewWidth, 0f,
            intArrayOf(-1019105, -35885),
            null, Shader.TileMode.REPEAT
        )
        // The shader stays on the TextView's own paint after drawing.
        mPaint?.apply {
            shader = mLinearGradient
            // For example, width 200 and text width 80 give x = 100 − 40 = 60. Height 50 and text
            // height 20 give baseline y = 25 + 10 = 35. measuredWidth / 2 is integer division.
            canvas.drawText(
                mTipText, measuredWidth / 2 - mTextBound.width() / 2f,
                (measuredHeight / 2 + mTextBound.height() / 2f), this
            )
        }
    }

}
