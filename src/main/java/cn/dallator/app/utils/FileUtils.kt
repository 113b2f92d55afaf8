package cn.dallator.app.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils

import cn.dallator.app.YLBApplication

import java.io.File
import java.io.FileOutputStream

/**
 * File helpers: listing a directory, saving a bitmap to the gallery, and turning a picked
 * content Uri into a readable file path.
 */
class FileUtils private constructor() {

    /**
     * The files directly inside dirPath, or null when the path is missing or not a directory.
     */
    fun getDirFiles(dirPath: String): Array<File>? {
        val dir = File(dirPath)
        if (!dir.exists() || !dir.isDirectory) {
            return null
        }
        return dir.listFiles()
    }

    /**
     * Saves the bitmap as "<name>.png" in the shared Pictures folder, so the gallery shows it.
     * Returns where it went (a file path, or a MediaStore Uri from Android 10 on), or null when
     * saving failed.
     */
    fun saveBitmap(bitmap: Bitmap, name: String): String? {
        val context: Context = YLBApplication.instance
        val fileName = "$name.png"
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+: shared storage is written through MediaStore.
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                }
                val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return null
                context.contentResolver.openOutputStream(uri)?.use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                } ?: return null
                uri.toString()
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // The same name overwrites the card saved before.
                val file = File(dir, fileName)
                FileOutputStream(file).use {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                // Lets the gallery pick up the new file.
                MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
                file.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {

        private val fileUtils = FileUtils()

        @JvmStatic
        fun getInstance(): FileUtils = fileUtils

        /**
         * A file path for a picked image Uri: a file Uri gives its own path; a content Uri is
         * looked up (documents, media, downloads, then the _data column). When no path can be
         * found the content is copied into the app's cache and that copy's path is returned.
         * Null only when the content cannot be read at all.
         */
        @JvmStatic
        fun getFilePathByUri(context: Context, uri: Uri): String? {
            val scheme = uri.scheme
            if (scheme == null || SCHEME_FILE == scheme) {
                return uri.path
            }
            if (SCHEME_CONTENT != scheme) {
                return null
            }
            var path: String? = null
            try {
                path = if (DocumentsContract.isDocumentUri(context, uri)) {
                    getDocumentPath(context, uri)
                } else {
                    getDataColumn(context, uri, null, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A path the app cannot read (scoped storage) is as good as none.
            if (!TextUtils.isEmpty(path) && File(path!!).canRead()) {
                return path
            }
            return copyToCache(context, uri)
        }

        private const val SCHEME_FILE = "file"
        private const val SCHEME_CONTENT = "content"

        private fun getDocumentPath(context: Context, uri: Uri): String? {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    // "primary:DCIM/photo.jpg"
                    val split = docId.split(":")
                    if (split.size > 1 && "primary".equals(split[0], true)) {
                        @Suppress("DEPRECATION")
                        return Environment.getExternalStorageDirectory().toString() + File.separator + split[1]
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4)
                    }
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    // "image:1234"
                    val split = docId.split(":")
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    if (split.size < 2) return null
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", arrayOf(split[1]))
                }
            }
            return null
        }

        @Suppress("DEPRECATION")
        private fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
            val column = MediaStore.MediaColumns.DATA
            context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex(column)
                    if (index >= 0) {
                        return cursor.getString(index)
                    }
                }
            }
            return null
        }

        private fun copyToCache(context: Context, uri: Uri): String? {
            var name: String? = null
            try {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (index >= 0) name = cursor.getString(index)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (TextUtils.isEmpty(name)) {
                name = "picked_" + System.currentTimeMillis() + ".jpg"
            }
            return try {
                val dir = File(context.cacheDir, "picked")
                if (!dir.exists()) dir.mkdirs()
                val file = File(dir, File(name!!).name)
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { ins ->
                    FileOutputStream(file).use { out -> ins.copyTo(out) }
                }
                file.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
