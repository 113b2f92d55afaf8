package cn.dallator.app.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.EnumMap

/**
 * Draws a text (the user's card link) as a black-on-white QR code bitmap with ZXing.
 */
object QRCodeUtil {

    /** Quiet zone around the code, in modules. */
    private const val MARGIN = 1

    /**
     * A width x height QR code of content (UTF-8, error correction level H), or null when
     * content is empty, a size is not positive or the text does not fit in a QR code.
     */
    fun createQRCodeBitmap(content: String?, width: Int, height: Int): Bitmap? {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null
        }
        return try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
            hints[EncodeHintType.MARGIN] = MARGIN
            // ZXing scales the modules up to the requested size and centres them.
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val matrixWidth = bitMatrix.width
            val matrixHeight = bitMatrix.height
            val pixels = IntArray(matrixWidth * matrixHeight)
            for (y in 0 until matrixHeight) {
                val offset = y * matrixWidth
                for (x in 0 until matrixWidth) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A square size x size QR code of content; see createQRCodeBitmap.
     */
    fun createQRCode(content: String?, size: Int): Bitmap? {
        return createQRCodeBitmap(content, size, size)
    }
}
