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
 * The scan frame over the camera preview of the barcode screen: a wide, low frame across the
 * middle (a barcode is wide), the rest of the preview dimmed, orange corner marks, and a laser
 * line running up and down inside the frame. getFramingRect is the area the scanner decodes.
 */
class BarCodeViewFinder @JvmOverloads constructor(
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
    private val laserPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = FRAME_COLOR }

    /** Position of the laser line below the frame top, in pixels. */
    private var laserOffset = 0
    private var laserDirection = 1

    override fun getFramingRect(): Rect = framingRect

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 80% of the width, a third of that high, centred.
        val frameWidth = (w * 0.8f).toInt()
        val frameHeight = Math.min((frameWidth / 3f).toInt(), (h * 0.8f).toInt())
        val left = (w - frameWidth) / 2
        val top = (h - frameHeight) / 2
        framingRect.set(left, top, left + frameWidth, top + frameHeight)
        laserOffset = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = framingRect
        if (frame.isEmpty) {
            return
        }
        // Dim everything outside the frame.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), maskPaint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), maskPaint)

        canvas.drawRect(frame, borderPaint)
        drawCorners(canvas, frame)

        // The laser line sweeps the frame top to bottom and back.
        val lineHeight = 2 * density
        val y = frame.top + laserOffset.toFloat()
        canvas.drawRect(frame.left + 4 * density, y, frame.right - 4 * density, y + lineHeight, laserPaint)
        val step = Math.max(1, (2 * density).toInt())
        laserOffset += step * laserDirection
        if (laserOffset >= frame.height() - lineHeight) {
            laserOffset = (frame.height() - lineHeight).toInt()
            laserDirection = -1
        } else if (laserOffset <= 0) {
            laserOffset = 0
            laserDirection = 1
        }
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom)
    }

    private fun drawCorners(canvas: Canvas, frame: Rect) {
        val length = 16 * density
        val thick = 3 * density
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
        val MASK_COLOR = Color.parseColor("#99000000")
        val FRAME_COLOR = Color.parseColor("#FFFD6B01")
        const val ANIMATION_DELAY = 16L
    }
}
