package com.teltavo.mesh.lishuai.ui.widget.cameracolor

import android.content.Context
import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager

/**
 * Helpers to size and turn the camera preview for the container it is shown in. "portrait" means
 * the screen is upright, so the camera's landscape sizes are compared with width and height
 * swapped.
 */
object Cameras {

    /**
     * The supported preview size whose aspect ratio is closest to the container's; among equal
     * ratios the largest.
     */
    fun getBestPreviewSize(sizes: List<Camera.Size>, width: Int, height: Int, portrait: Boolean): Camera.Size {
        val target = if (portrait) height.toFloat() / width else width.toFloat() / height
        return sizes.minWithOrNull(compareBy<Camera.Size> { Math.abs(it.width.toFloat() / it.height - target) }
            .thenByDescending { it.width * it.height })!!
    }

    /**
     * The largest width and height with the preview's proportions that fit in width x height.
     */
    fun getProportionalDimension(size: Camera.Size, width: Int, height: Int, portrait: Boolean): IntArray {
        val previewWidth = if (portrait) size.height else size.width
        val previewHeight = if (portrait) size.width else size.height
        var w = width
        var h = width * previewHeight / previewWidth
        if (h > height) {
            h = height
            w = height * previewWidth / previewHeight
        }
        return intArrayOf(w, h)
    }

    /**
     * Turns the preview of camera 0 (the one the app opens) to match the screen's rotation.
     */
    fun setCameraDisplayOrientation(context: Context, camera: Camera) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(0, info)
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
        camera.setDisplayOrientation(result)
    }
}
