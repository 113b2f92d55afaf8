package cn.dallator.app.utils

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Reads text assets, and copies an assets folder to external storage on a worker thread. The
 * result of a copy reaches the FileOperateCallback on the main thread, so the callback may be set
 * just after copyAssetsToSD is called.
 */
class AssetsUtils(context: Context) {

    private val context: Context = context.applicationContext ?: context

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var callback: FileOperateCallback? = null

    interface FileOperateCallback {
        fun onSuccess()
        fun onFailed(error: String)
    }

    fun setFileOperateCallback(callback: FileOperateCallback): AssetsUtils {
        this.callback = callback
        return this
    }

    /**
     * Copies everything under the assets folder srcPath into sdPath, a folder relative to the
     * external storage root (e.g. "traineddata" into "Download/tessdata/"): the folder's contents
     * land directly in sdPath, sub-folders keep their names. Existing files are overwritten.
     */
    fun copyAssetsToSD(srcPath: String, sdPath: String): AssetsUtils {
        Thread {
            try {
                @Suppress("DEPRECATION")
                val target = File(Environment.getExternalStorageDirectory(), sdPath)
                copyAssets(srcPath, target)
                mainHandler.post { callback?.onSuccess() }
            } catch (e: Exception) {
                e.printStackTrace()
                val error = e.message ?: e.toString()
                mainHandler.post { callback?.onFailed(error) }
            }
        }.start()
        return this
    }

    @Throws(IOException::class)
    private fun copyAssets(assetPath: String, target: File) {
        val children = context.assets.list(assetPath)
        if (children == null || children.isEmpty()) {
            // No children: assetPath is a file.
            target.parentFile?.let { if (!it.exists()) it.mkdirs() }
            context.assets.open(assetPath).use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            }
            return
        }
        if (!target.exists() && !target.mkdirs()) {
            throw IOException("cannot create " + target.absolutePath)
        }
        for (child in children) {
            copyAssets("$assetPath/$child", File(target, child))
        }
    }

    companion object {
        /**
         * The whole asset fileName read as UTF-8 text, or "" when it cannot be read.
         */
        @JvmStatic
        fun getJson(context: Context, fileName: String): String {
            return try {
                context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
            } catch (e: IOException) {
                e.printStackTrace()
                ""
            }
        }
    }
}
