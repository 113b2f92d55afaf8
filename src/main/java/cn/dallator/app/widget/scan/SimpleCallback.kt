package cn.dallator.app.widget.scan

/**
 * Hands back the text read from an image (TesseractUtil.scanNumber). An image in which nothing
 * was read, or that could not be read at all, gives "".
 */
interface SimpleCallback {
    fun response(result: String)
}
