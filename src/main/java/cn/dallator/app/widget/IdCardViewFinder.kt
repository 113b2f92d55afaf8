package cn.dallator.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.shouzhong.scanner.IViewFinder

/**
 * The scan frame over the camera preview of the ID card screen: a frame in the proportions of an
 * ID card (85.6 x 54 mm) in the middle, the rest of the preview dimmed, white border and orange
 * corner marks. The screen lays the card illustration into the frame itself. getFramingRect is
 * the area the scanner reads.
 */
class IdCardViewFinder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), IViewFinder {

    /** The frame, in this view's coordinates; empty until the view has a size. */
    private val framingRect = Rect()

    private val density = resources.displayMetrics.density

    private val maskPaint = Paint().apply { color = MASK_COLOR }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = density
    }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = FRAME_COLOR }

    override fun getFramingRect(): Rect = framingRect

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 80% of the width at card proportions, shrunk to 80% of the height when that is less.
        var frameWidth = (w * 0.8f).toInt()
        var frameHeight = (frameWidth * CARD_RATIO).toInt()
        if (frameHeight > h * 0.8f) {
            frameHeight = (h * 0.8f).toInt()
            frameWidth = (frameHeight / CARD_RATIO).toInt()
        }
        val left = (w - frameWidth) / 2
        val top = (h - frameHeight) / 2
        framingRect.set(left, top, left + frameWidth, top + frameHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = framingRect
        if (frame.isEmpty) {
            return
        }
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), maskPaint)

        canvas.drawRect(frame, borderPaint)

        val length = 24 * density
        val thick = 4 * density
        val l = frame.left.toFloat()
        val t = frame.top.toFloat()
        val r = frame.right.toFloat()
        val b = frame.bottom.toFloat()
        canvas.drawRect(l, t, l + length, t + thick, cornerPaint)
        canvas.drawRect(l, t, l + thick, t + length, cornerPaint)
        canvas.drawRect(r - length, t, r, t + thick, cornerPaint)
        canvas.drawRect(r - thick, t, r, t + length, cornerPaint)
        canvas.drawRect(l, b - thick, l + length, b, cornerPaint)
        canvas.drawRect(l, b - length, l + thick, b, cornerPaint)
        canvas.drawRect(r - length, b - thick, r, b, cornerPaint)
        canvas.drawRect(r - thick, b - length, r, b, cornerPaint)
    }

    private companion object {
        /** Height over width of an ID card: 54 / 85.6. */
        const val CARD_RATIO = 0.631f
        val MASK_COLOR = Color.parseColor("#99000000")
        val FRAME_COLOR = Color.parseColor("#FFFD6B01")
    }
}
