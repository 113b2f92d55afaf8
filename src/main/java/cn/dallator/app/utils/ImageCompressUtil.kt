package cn.dallator.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Makes a smaller JPEG copy of a photo for display and upload. Callers keep the original when the
 * file is already small (at most 150 kB) or when no copy could be made.
 */
object ImageCompressUtil {

    /** The longer side of the copy, in pixels. */
    private const val MAX_SIDE = 1280

    /** The copy is re-encoded at lower quality until it is at most this many bytes. */
    private const val MAX_BYTES = 150 * 1000

    private const val MIN_QUALITY = 30

    /**
     * Decodes filePath scaled down to MAX_SIDE, turned upright as its EXIF orientation says, and
     * writes it as JPEG into the app cache (quality lowered step by step to get under 150 kB).
     * Returns the copy's path, or "" when the image cannot be decoded or written.
     */
    fun displayPath(context: Context, filePath: String): String {
        try {
            val source = File(filePath)
            if (!source.exists()) {
                return ""
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(filePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return ""
            }
            var sampleSize = 1
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2
            }
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            var bitmap = BitmapFactory.decodeFile(filePath, options) ?: return ""

            // Scale the rest of the way so the longer side is at most MAX_SIDE.
            val longSide = Math.max(bitmap.width, bitmap.height)
            val matrix = Matrix()
            if (longSide > MAX_SIDE) {
                val scale = MAX_SIDE.toFloat() / longSide
                matrix.postScale(scale, scale)
            }
            val degrees = readDegrees(filePath)
            if (degrees != 0) {
                matrix.postRotate(degrees.toFloat())
            }
            if (!matrix.isIdentity) {
                val transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (transformed != bitmap) {
                    bitmap.recycle()
                    bitmap = transformed
                }
            }

            val bytes = ByteArrayOutputStream()
            var quality = 90
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
            while (bytes.size() > MAX_BYTES && quality > MIN_QUALITY) {
                quality -= 10
                bytes.reset()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
            }
            bitmap.recycle()

            val dir = File(context.cacheDir, "compress")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // One copy per source name, so compressing the same photo again replaces the old copy.
            val out = File(dir, "compress_" + source.nameWithoutExtension + ".jpg")
            FileOutputStream(out).use { bytes.writeTo(it) }
            return out.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return ""
    }

    private fun readDegrees(filePath: String): Int {
        return try {
            when (ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }
}
