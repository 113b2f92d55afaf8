package cn.dallator.app.widget.scan

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.dallator.app.common.GlobalConstants

import com.sun.jna.Pointer

import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.TessAPI

import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Reads the digits in a bitmap with Tesseract (libtesseract through the tess4j binding).
 *
 * Recognition runs on one worker thread, one image at a time, and every answer reaches its
 * SimpleCallback on the main thread. While one image is being read and another waits, a further
 * image is not read: its callback gets "" (live frames come faster than they can be read).
 *
 * The trained data: the app's copy in GlobalConstants.SAVE_TRAINED_DATA_PATH when it holds
 * eng.traineddata (what the scan screens copy from assets), else the folder named by the setting
 * `tessdata.dir` (a system property), by default the one Debian's tesseract-ocr-eng installs.
 * Where libtesseract or the trained data can't be loaded, every image reads as "".
 */
class TesseractUtil private constructor() {

    companion object {
        private const val TAG = "TesseractUtil"

        const val TESSDATA_DIR_PROPERTY = "tessdata.dir"
        const val DEFAULT_TESSDATA_DIR = "/usr/share/tesseract-ocr/5/tessdata"
        private const val LANGUAGE = "eng"
        private const val DIGITS = "0123456789"

        private val singleton: TesseractUtil by lazy { TesseractUtil() }

        @JvmStatic
        fun getInstance(): TesseractUtil = singleton
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val worker = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, ArrayBlockingQueue(1)) { runnable ->
        Thread(runnable, "tesseract").apply { isDaemon = true }
    }

    /** Touched on the worker thread only. */
    private var engineTried = false
    private var api: TessAPI? = null
    private var handle: ITessAPI.TessBaseAPI? = null

    /**
     * Reads bitmap and hands the text it holds (digits, one line of the image a line) to callback
     * on the main thread; "" for a null bitmap or when nothing was read.
     */
    fun scanNumber(bitmap: Bitmap?, callback: SimpleCallback) {
        if (bitmap == null || bitmap.width <= 0 || bitmap.height <= 0) {
            answer(callback, "")
            return
        }
        // The pixels are taken now, so the caller may recycle or reuse the bitmap.
        val width = bitmap.width
        val height = bitmap.height
        val gray = grayPixels(bitmap)
        try {
            worker.execute {
                val text = try {
                    recognize(gray, width, height)
                } catch (e: Throwable) {
                    Log.w(TAG, "recognition failed", e)
                    ""
                }
                answer(callback, text)
            }
        } catch (e: java.util.concurrent.RejectedExecutionException) {
            answer(callback, "")
        }
    }

    /**
     * The part of bitmap where the number to read is, as black print on white: rect when given
     * (clipped to the bitmap), else the band across the middle of the picture where the scan
     * screen asks for the number. Null for a null bitmap.
     */
    fun catchPhoneRect(bitmap: Bitmap?, rect: Rect?): Bitmap? {
        bitmap ?: return null
        val width = bitmap.width
        val height = bitmap.height
        if (width <= 0 || height <= 0) {
            return null
        }
        val area = if (rect != null) {
            Rect(rect).apply { if (!intersect(0, 0, width, height)) set(0, 0, width, height) }
        } else {
            val band = maxOf(1, height / 4)
            val top = (height - band) / 2
            Rect(0, top, width, top + band)
        }
        val w = area.width()
        val h = area.height()
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, area.left, area.top, w, h)
        val gray = IntArray(pixels.size) { luminance(pixels[it]) }
        val threshold = otsuThreshold(gray)
        var dark = 0
        for (value in gray) if (value <= threshold) dark++
        // Print covers less of a label than its background: when most pixels fall below the
        // threshold the picture is light print on a dark ground, and is inverted.
        val inverted = dark * 2 > gray.size
        for (i in gray.indices) {
            val ink = if (inverted) gray[i] > threshold else gray[i] <= threshold
            pixels[i] = if (ink) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun answer(callback: SimpleCallback, text: String) {
        mainHandler.post { callback.response(text) }
    }

    private fun grayPixels(bitmap: Bitmap): ByteArray {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return ByteArray(pixels.size) { luminance(pixels[it]).toByte() }
    }

    /** Transparent pixels count as white paper. */
    private fun luminance(argb: Int): Int {
        val alpha = argb ushr 24
        val r = (argb shr 16) and 0xff
        val g = (argb shr 8) and 0xff
        val b = argb and 0xff
        val y = (299 * r + 587 * g + 114 * b) / 1000
        return (y * alpha + 255 * (255 - alpha)) / 255
    }

    private fun otsuThreshold(gray: IntArray): Int {
        val histogram = IntArray(256)
        for (value in gray) histogram[value]++
        val total = gray.size.toLong()
        var sumAll = 0L
        for (i in 0..255) sumAll += i.toLong() * histogram[i]
        var sumBelow = 0L
        var countBelow = 0L
        var best = 0.0
        var threshold = 127
        for (t in 0..255) {
            countBelow += histogram[t]
            if (countBelow == 0L) continue
            val countAbove = total - countBelow
            if (countAbove == 0L) break
            sumBelow += t.toLong() * histogram[t]
            val meanBelow = sumBelow.toDouble() / countBelow
            val meanAbove = (sumAll - sumBelow).toDouble() / countAbove
            val between = countBelow.toDouble() * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove)
            if (between > best) {
                best = between
                threshold = t
            }
        }
        return threshold
    }

    /** Runs on the worker thread. */
    private fun recognize(gray: ByteArray, width: Int, height: Int): String {
        if (!openEngine()) {
            return ""
        }
        val tess = api!!
        val base = handle!!
        val image = ByteBuffer.allocateDirect(gray.size)
        image.put(gray)
        image.flip()
        tess.TessBaseAPISetImage(base, image, width, height, 1, width)
        val textPointer: Pointer? = tess.TessBaseAPIGetUTF8Text(base)
        val text = try {
            textPointer?.getString(0, "UTF-8") ?: ""
        } finally {
            if (textPointer != null) tess.TessDeleteText(textPointer)
            tess.TessBaseAPIClear(base)
        }
        return text.trim()
    }

    /** Runs on the worker thread: loads the library and the trained data once. */
    private fun openEngine(): Boolean {
        if (engineTried) {
            return handle != null
        }
        engineTried = true
        val dataDir = tessdataDir()
        try {
            val tess = TessAPI.INSTANCE
            val base = tess.TessBaseAPICreate()
            if (tess.TessBaseAPIInit3(base, dataDir, LANGUAGE) != 0) {
                Log.w(TAG, "no $LANGUAGE trained data in $dataDir: numbers can't be read")
                tess.TessBaseAPIDelete(base)
                return false
            }
            tess.TessBaseAPISetVariable(base, "tessedit_char_whitelist", DIGITS)
            api = tess
            handle = base
            return true
        } catch (e: Throwable) {
            // UnsatisfiedLinkError / NoClassDefFoundError: no libtesseract on this system.
            Log.w(TAG, "libtesseract not available: numbers can't be read", e)
            return false
        }
    }

    private fun tessdataDir(): String {
        val appCopy = File(GlobalConstants.SAVE_TRAINED_DATA_PATH)
        if (File(appCopy, "$LANGUAGE.traineddata").isFile) {
            return appCopy.absolutePath
        }
        return System.getProperty(TESSDATA_DIR_PROPERTY) ?: DEFAULT_TESSDATA_DIR
    }
}
