package cn.dallator.app.utils

import android.hardware.Camera
import android.util.Log

/**
 * Switches the torch of an open camera (the one CameraView holds). A null camera, or one without
 * a torch, is left as it is.
 */
@Suppress("DEPRECATION")
object FlashlightManager {

    private const val TAG = "FlashlightManager"

    fun turnLightOn(camera: Camera?) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH)
    }

    fun turnLightOff(camera: Camera?) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF)
    }

    private fun setFlashMode(camera: Camera?, mode: String) {
        camera ?: return
        try {
            val parameters = camera.parameters
            val supported = parameters.supportedFlashModes
            if (supported == null || !supported.contains(mode) || mode == parameters.flashMode) {
                return
            }
            parameters.flashMode = mode
            camera.parameters = parameters
        } catch (e: RuntimeException) {
            // A released camera, or one another app took over, refuses its parameters.
            Log.w(TAG, "flash mode $mode not set", e)
        }
    }
}
