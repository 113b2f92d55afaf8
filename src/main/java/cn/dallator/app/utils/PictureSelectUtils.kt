package cn.dallator.app.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.core.content.FileProvider

import java.io.File

/**
 * Takes a picture with the camera app or picks one from the album, optionally crops it, and hands
 * back its file path from the host's onActivityResult.
 *
 * The host starts with getByCamera / getByAlbum and forwards its RESULT_OK results to
 * onActivityResult, which returns the picture's path, or "" while a crop is still running or when
 * nothing usable came back.
 */
object PictureSelectUtils {

    const val GET_BY_ALBUM = 0x11
    const val GET_BY_CAMERA = 0x12
    const val CROP = 0x13

    private const val FILE_PROVIDER_AUTHORITY = "cn.pelvira.app.fileProvider"

    /** The file the camera writes into, kept until its result comes back. */
    private var takePictureFile: File? = null

    /** The file the crop writes into. */
    private var cropPictureFile: File? = null

    /** Opens the album to pick one image. */
    fun getByAlbum(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, GET_BY_ALBUM)
    }

    /** Opens the camera app, which writes the photo into a new file of the app's picture folder. */
    fun getByCamera(activity: Activity) {
        val file = newPictureFile("IMG_")
        takePictureFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file))
        activity.startActivityForResult(intent, GET_BY_CAMERA)
    }

    /**
     * The picture path for a result of getByAlbum, getByCamera or of the crop they started.
     * With cropEnabled the album or camera picture first goes to the system crop screen
     * (w x h pixels out, aspectX:aspectY frame; 0 leaves a value free) and "" is returned; the
     * cropped file's path comes with the CROP result. Other request codes and failures give "".
     */
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        cropEnabled: Boolean,
        w: Int,
        h: Int,
        aspectX: Int,
        aspectY: Int
    ): String {
        if (resultCode != Activity.RESULT_OK) {
            return ""
        }
        val path: String? = when (requestCode) {
            GET_BY_ALBUM -> data?.data?.let { FileUtils.getFilePathByUri(activity, it) }
            GET_BY_CAMERA -> takePictureFile?.takeIf { it.exists() && it.length() > 0 }?.absolutePath
            CROP -> return cropPictureFile?.takeIf { it.exists() && it.length() > 0 }?.absolutePath ?: ""
            else -> return ""
        }
        if (TextUtils.isEmpty(path)) {
            return ""
        }
        if (cropEnabled) {
            crop(activity, File(path!!), w, h, aspectX, aspectY)
            return ""
        }
        return path!!
    }

    private fun crop(activity: Activity, source: File, w: Int, h: Int, aspectX: Int, aspectY: Int) {
        val output = newPictureFile("CROP_")
        cropPictureFile = output
        val sourceUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, source)
        val outputUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, output)
        val intent = Intent("com.android.camera.action.CROP")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(sourceUri, "image/*")
        intent.putExtra("crop", "true")
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX)
            intent.putExtra("aspectY", aspectY)
        }
        if (w > 0 && h > 0) {
            intent.putExtra("outputX", w)
            intent.putExtra("outputY", h)
        }
        intent.putExtra("scale", true)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        intent.putExtra("outputFormat", "JPEG")
        intent.putExtra("noFaceDetection", true)
        grantToHandlers(activity, intent, outputUri)
        activity.startActivityForResult(intent, CROP)
    }

    /** The crop app writes through the output Uri, so every app that may answer gets write access. */
    private fun grantToHandlers(activity: Activity, intent: Intent, uri: Uri) {
        val handlers = activity.packageManager.queryIntentActivities(intent, 0)
        for (info in handlers) {
            activity.grantUriPermission(
                info.activityInfo.packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }

    /** A new file in the same external picture folder the app's other camera screens use. */
    private fun newPictureFile(prefix: String): File {
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStorageDirectory(), "yulaba")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, prefix + System.currentTimeMillis() + ".jpg")
    }
}
