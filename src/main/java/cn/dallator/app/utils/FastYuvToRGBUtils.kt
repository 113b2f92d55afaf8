package cn.dallator.app.utils

import android.content.Context
import android.graphics.Bitmap

/**
 * Turns camera preview frames (NV21: the full-size Y plane, then interleaved V/U samples for each
 * 2x2 block) into ARGB bitmaps with integer BT.601 arithmetic. One instance serves one preview:
 * its pixel buffer is kept and reused while the frame size stays the same.
 *
 * The context is the screen that owns the preview; the conversion itself needs nothing from it.
 */
class FastYuvToRGBUtils(@Suppress("UNUSED_PARAMETER") context: Context) {

    private var pixels: IntArray = IntArray(0)

    /**
     * The NV21 frame data (width x height) as an ARGB_8888 bitmap, or null when the sizes are not
     * positive or data is shorter than an NV21 frame of that size.
     */
    @Synchronized
    fun convertYuvToRGB(data: ByteArray, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) {
            return null
        }
        val frameSize = width * height
        val chromaSize = 2 * ((width + 1) / 2) * ((height + 1) / 2)
        if (data.size < frameSize + chromaSize) {
            return null
        }
        if (pixels.size != frameSize) {
            pixels = IntArray(frameSize)
        }
        val out = pixels
        // Chroma rows are as wide as the image, rounded up to an even count of bytes.
        val chromaStride = 2 * ((width + 1) / 2)
        for (row in 0 until height) {
            val chromaRow = frameSize + (row shr 1) * chromaStride
            var v = 0
            var u = 0
            var index = row * width
            for (col in 0 until width) {
                if (col and 1 == 0) {
                    val chroma = chromaRow + col
                    v = (data[chroma].toInt() and 0xff) - 128
                    u = (data[chroma + 1].toInt() and 0xff) - 128
                }
                var y = (data[index].toInt() and 0xff) - 16
                if (y < 0) y = 0
                val y1192 = 1192 * y
                val r = clamp(y1192 + 1634 * v)
                val g = clamp(y1192 - 833 * v - 400 * u)
                val b = clamp(y1192 + 2066 * u)
                out[index] = -0x1000000 or
                        ((r shl 6) and 0xff0000) or
                        ((g shr 2) and 0xff00) or
                        ((b shr 10) and 0xff)
                index++
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun clamp(value: Int): Int = when {
        value < 0 -> 0
        value > 262143 -> 262143
        else -> value
    }
}
