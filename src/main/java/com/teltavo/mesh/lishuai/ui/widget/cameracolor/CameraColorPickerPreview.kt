package com.teltavo.mesh.lishuai.ui.widget.cameracolor

import android.content.Context
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Shows the camera's preview and reports the colour at the centre of every preview frame
 * (NV21, the default preview format) to the listener.
 */
class CameraColorPickerPreview(context: Context, private val camera: Camera?) : SurfaceView(context),
    SurfaceHolder.Callback, Camera.PreviewCallback {

    private var mListener: ((Int) -> Unit)? = null
    private val mPreviewSize: Camera.Size? = camera?.parameters?.previewSize

    init {
        holder.addCallback(this)
        camera?.setPreviewCallback(this)
    }

    fun setOnColorSelectedListener(listener: (color: Int) -> Unit) {
        mListener = listener
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    // The owner stops the preview and releases the camera.
    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val size = mPreviewSize ?: return
        val w = size.width
        val h = size.height
        if (data == null || data.size < w * h * 3 / 2) return
        val x = w / 2
        val y = h / 2
        val yValue = (data[y * w + x].toInt() and 0xff) - 16
        // NV21: the full-size Y plane, then V and U interleaved for every 2x2 block.
        val uvIndex = w * h + (y / 2) * w + (x and 1.inv())
        val v = (data[uvIndex].toInt() and 0xff) - 128
        val u = (data[uvIndex + 1].toInt() and 0xff) - 128
        val y1 = 1.164f * Math.max(yValue, 0)
        val r = (y1 + 1.596f * v).toInt().coerceIn(0, 255)
        val g = (y1 - 0.813f * v - 0.391f * u).toInt().coerceIn(0, 255)
        val b = (y1 + 2.018f * u).toInt().coerceIn(0, 255)
        mListener?.invoke(Color.rgb(r, g, b))
    }
}
