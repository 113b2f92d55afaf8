package cn.dallator.app.widget.scan

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.Camera
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

import androidx.core.content.ContextCompat

import cn.dallator.app.interfaces.SingleCallback
import cn.dallator.app.utils.FastYuvToRGBUtils
import cn.dallator.app.utils.StringUtils

import java.io.IOException

/**
 * The scan screens' camera preview (the back camera, through android.hardware.Camera).
 *
 * The camera opens once the preview surface exists and the CAMERA permission is granted: by
 * itself when the surface appears, or on openCamera() after the permission is granted. It is let
 * go when the surface goes (the screen leaves view) or on release().
 *
 * Frames are read on request only:
 * - readPixel() asks for the next frame; it reaches the PreviewCallback twice, as raw NV21 data
 *   (with the angle the picture must turn to stand upright) and as an upright bitmap.
 * - with a singleCallback set, the view reads numbers itself: one frame at a time goes to
 *   TesseractUtil (the band across the middle), and every phone number found is handed over as
 *   (1, number); the next frame is taken when the previous one has been read.
 * Without a camera (none on the device, no permission) the view only lays out and delivers nothing.
 */
@Suppress("DEPRECATION")
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback, Camera.PreviewCallback {

    companion object {
        private const val TAG = "CameraView"

        /** Preview sizes are chosen nearest to this many pixels: enough for print, quick to read. */
        private const val WANTED_PREVIEW_AREA = 1280 * 720
    }

    interface PreviewCallback {
        fun onPreviewFrame(data: ByteArray?, imageWidth: Int, imageHeight: Int, angle: Int)

        fun onPreviewFrame(bitmap: Bitmap?)
    }

    private var openedCamera: Camera? = null

    /** The open camera, or null while none is open (for the torch). */
    @get:JvmName("camera")
    val camera: Camera?
        get() = openedCamera

    /** The same as [camera]. */
    fun getCamera(): Camera? = openedCamera

    /** Receives (1, phone number) for every number read in the preview; set it to start reading. */
    var singleCallback: SingleCallback<Int, String>? = null
        set(value) {
            field = value
            if (value != null) {
                requestFrame()
            }
        }

    private var previewCallback: PreviewCallback? = null

    private val yuvToRGB = FastYuvToRGBUtils(context)

    private var surfaceReady = false
    private var previewing = false
    private var frameWanted = false
    private var scanning = false

    private var previewWidth = 0
    private var previewHeight = 0
    private var angle = 0

    init {
        holder.addCallback(this)
    }

    fun setPreviewCallback(callback: PreviewCallback?) {
        previewCallback = callback
    }

    /** Asks for the next preview frame (see the class comment); kept until a frame comes. */
    fun readPixel() {
        frameWanted = true
        requestFrame()
    }

    /**
     * Opens the back camera when the CAMERA permission is granted and the device has one, and
     * starts the preview as soon as the surface is there. Does nothing when already open.
     */
    fun openCamera() {
        if (openedCamera != null) {
            startPreview()
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val cameraId = backCameraId() ?: return
        val opened = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            Log.w(TAG, "camera $cameraId can't be opened", e)
            null
        } ?: return
        openedCamera = opened
        try {
            configure(opened, cameraId)
        } catch (e: RuntimeException) {
            Log.w(TAG, "camera $cameraId refused its settings", e)
        }
        startPreview()
    }

    /** Stops the preview and lets the camera go; openCamera() opens it again. */
    fun release() {
        val opened = openedCamera ?: return
        openedCamera = null
        previewing = false
        scanning = false
        try {
            opened.setOneShotPreviewCallback(null)
            opened.stopPreview()
        } catch (e: RuntimeException) {
            Log.w(TAG, "stopping the preview failed", e)
        }
        opened.release()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        release()
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (openedCamera == null) {
            return
        }
        if (frameWanted) {
            frameWanted = false
            previewCallback?.let { callback ->
                callback.onPreviewFrame(data, previewWidth, previewHeight, angle)
                callback.onPreviewFrame(data?.let { uprightBitmap(it) })
            }
        }
        if (singleCallback != null && !scanning && data != null) {
            scanNumbers(data)
        }
    }

    private fun scanNumbers(data: ByteArray) {
        val ocr = TesseractUtil.getInstance()
        val band = ocr.catchPhoneRect(uprightBitmap(data), null)
        if (band == null) {
            requestFrame()
            return
        }
        scanning = true
        ocr.scanNumber(band, object : SimpleCallback {
            override fun response(result: String) {
                scanning = false
                val numbers = StringUtils.getTelnum(result.replace(" ", ""))
                numbers?.split(",")?.filter { it.isNotEmpty() }?.forEach {
                    singleCallback?.onSingleCallback(1, it)
                }
                requestFrame()
            }
        })
    }

    private fun uprightBitmap(data: ByteArray): Bitmap? {
        val frame = yuvToRGB.convertYuvToRGB(data, previewWidth, previewHeight) ?: return null
        if (angle == 0) {
            return frame
        }
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)
    }

    private fun requestFrame() {
        val opened = openedCamera ?: return
        if (!previewing || scanning || (!frameWanted && singleCallback == null)) {
            return
        }
        try {
            opened.setOneShotPreviewCallback(this)
        } catch (e: RuntimeException) {
            Log.w(TAG, "no frame requested", e)
        }
    }

    private fun startPreview() {
        val opened = openedCamera ?: return
        if (!surfaceReady || previewing) {
            return
        }
        try {
            opened.setPreviewDisplay(holder)
            opened.startPreview()
            previewing = true
        } catch (e: IOException) {
            Log.w(TAG, "preview can't start", e)
            return
        } catch (e: RuntimeException) {
            Log.w(TAG, "preview can't start", e)
            return
        }
        requestFrame()
    }

    private fun backCameraId(): Int? {
        val count = Camera.getNumberOfCameras()
        if (count <= 0) {
            return null
        }
        val info = Camera.CameraInfo()
        for (id in 0 until count) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id
            }
        }
        return 0
    }

    private fun configure(opened: Camera, cameraId: Int) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val degrees = when (display?.rotation ?: Surface.ROTATION_0) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        angle = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
        opened.setDisplayOrientation(angle)

        val parameters = opened.parameters
        parameters.supportedPreviewSizes
            ?.minByOrNull { Math.abs(it.width * it.height - WANTED_PREVIEW_AREA) }
            ?.let { parameters.setPreviewSize(it.width, it.height) }
        val focusModes = parameters.supportedFocusModes
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        opened.parameters = parameters
        val size = opened.parameters.previewSize
        previewWidth = size.width
        previewHeight = size.height
    }
}
