/*
 * Shows a live preview from camera 0 and tracks the colour that CameraColorPickerPreview reports,
 * then every 80 ms converts that colour to hue, saturation and intensity and sends it through the
 * presenter. startCamera asks for the CAMERA permission, waits one second and runs
 * CameraAsyncTask, which opens and sizes the camera in the background. On the main thread the task
 * attaches the preview, sets up the exposure and zoom bars and starts the doSendColor loop.
 * mHandler carries both the delayed start and the send loop, so stopCamera clears it, releases the
 * camera and resets mIsStart. Tab changes, onPause, onResume, onDestroyView and the
 * HomeTabChangeEvent subscription drive the start and stop calls.
 */
package com.teltavo.mesh.lishuai.ui.page.control

import android.graphics.Color
import android.hardware.Camera
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NumberUtils
import com.blankj.utilcode.util.PermissionUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.event.HomeTabChangeEvent
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.RealTimeColorFragmentFactory
import com.teltavo.mesh.lishuai.ui.widget.cameracolor.CameraColorPickerPreview
import com.teltavo.mesh.lishuai.ui.widget.cameracolor.Cameras
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.squareup.otto.Subscribe

/**
 * 实时显示的颜色
 */
class RealTimeColorFragment : BaseMeshFragment<IControlView, ControlPresenter>(), IControlView {

    /**
     * Set before the delayed start is posted and cleared only by stopCamera, so a second
     * startCamera while one is pending or running does nothing.
     */
    private var mIsStart: Boolean = false
    /**
     * The colour the send loop converts and sends, which stays red until the preview reports its
     * first colour.
     */
    private var mColor = Color.RED
    /**
     * When false, the send loop keeps running but sends nothing; the switchLight button toggles
     * it.
     */
    private var mReal = true
    private var mPiontStyle = 0 //0小 1中 2大
    /**
     * A single main-thread handler for both the one-second camera start and the 80 ms send loop,
     * so removeCallbacksAndMessages(null) cancels both at once.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    private var mCameraAsyncTask: CameraAsyncTask? = null
    /**
     * Assigned only in CameraAsyncTask.onPostExecute and released and nulled in stopCamera; the
     * seek bar listeners do nothing to the camera while it is null.
     */
    private var mCamera: Camera? = null
    /**
     * Written by getCameraInstance only; the seek bar listeners read mCamera.parameters afresh
     * instead.
     */
    private var cameraParams: Camera.Parameters? = null
    /**
     * These defaults (0..10, step 1) stay in effect until getCameraInstance finds a camera that
     * reports an exposure compensation range.
     */
    private var maxExposure: Int = 10
    private var minExposure: Int = 0
    private var exposureStep: Int = 1
    private var isSupportExposure: Boolean = false
    /**
     * Upper end of the zoom bar's range, which onPostExecute sets to 0..maxZoom.
     */
    private var maxZoom: Int = 1
    private var isSupportZoom: Boolean = false
    private var mCameraPreview: CameraColorPickerPreview? = null
    /**
     * Last visibility passed to onTabChange; onResume restarts the camera only when it is true.
     */
    private var mIsTabShow = false

    override fun isGetOnBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int = R.layout.fragment_real_time_color

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        view!!.findViewById<RangeSeekBar>(R.id.sbExposure).setProgress(100f)
        view!!.findViewById<RangeSeekBar>(R.id.sbExposure).setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(
                view: RangeSeekBar?,
                isLeft: Boolean
            ) {

            }

            override fun onStopTrackingTouch(
                view: RangeSeekBar?,
                isLeft: Boolean
            ) {

            }

            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Maps the bar position to a compensation index, e.g. position 3 with step 1 gives
                // 3, and clamps to the camera's range, so with a range of -12..12 a value of 15
                // becomes 12.
                var value = leftValue.toInt() * exposureStep
                if (value > maxExposure) {
                    value = maxExposure
                }
                if (value < minExposure) {
                    value = minExposure
                }
                // Reads the parameters, changes them and writes them back; with no open camera the
                // write is skipped, but the label below still shows the value.
                val cameraParams = mCamera?.parameters
                cameraParams?.exposureCompensation = value
                mCamera?.parameters = cameraParams
                this@RealTimeColorFragment.view!!.findViewById<I18NTextView>(R.id.tvProgressExposure).text = NumberUtils.format(value.toFloat(), 1)
            }
        })
        view!!.findViewById<RangeSeekBar>(R.id.sbZoom).setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onStartTrackingTouch(
                view: RangeSeekBar?,
                isLeft: Boolean
            ) {
            }

            override fun onStopTrackingTouch(
                view: RangeSeekBar?,
                isLeft: Boolean
            ) {
            }

            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // The bar position is used directly as the camera's zoom index, in 0..maxZoom, and
                // the label shows it with one decimal place.
                val value = leftValue.toInt()
                val cameraParams = mCamera?.parameters
                cameraParams?.zoom = value
                mCamera?.parameters = cameraParams

                this@RealTimeColorFragment.view!!.findViewById<I18NTextView>(R.id.tvProgressZoom).text = NumberUtils.format(value.toFloat(), 1)
            }
        })
        view!!.findViewById<ImageView>(R.id.switchLight).setOnClickListener {
            // Flips the button's selected state and keeps mReal equal to it, so the send loop
            // sends only while the button is selected.
            mReal = !view!!.findViewById<ImageView>(R.id.switchLight).isSelected
            view!!.findViewById<ImageView>(R.id.switchLight).isSelected = mReal
        }

        view!!.findViewById<ImageView>(R.id.switchLight).isSelected = mReal
        view!!.findViewById<TextView>(R.id.imgSize).setOnClickListener {
            // Cycles the pointer style 0 → 1 → 2 → 0, and the label shows small, middle or large.
            mPiontStyle = when (mPiontStyle) {
                0 -> 1
                1 -> 2
                else -> 0
            }
            view!!.findViewById<TextView>(R.id.imgSize).setText(
                when (mPiontStyle) {
                    0 -> R.string.small
                    1 -> R.string.middle
                    else -> R.string.large
                }
            )
            // The ring size comes from dimension resources, with the pixel fallbacks 60, 90 and
            // 140 used only when there is no context.
            val size = when (mPiontStyle) {
                0 -> context?.resources?.getDimensionPixelOffset(R.dimen.px_30) ?: 60
                1 -> context?.resources?.getDimensionPixelOffset(R.dimen.px_50) ?: 90
                else -> context?.resources?.getDimensionPixelOffset(R.dimen.px_80) ?: 140
            }
            val layoutParams = view!!.findViewById<View>(R.id.pointer_ring).layoutParams
            layoutParams.width = size
            layoutParams.height = size
            view!!.findViewById<View>(R.id.pointer_ring).layoutParams = layoutParams
        }
    }

    /**
     * Stores the visibility for onResume, then stops the camera when the tab is hidden and starts
     * it when the tab is shown.
     */
    override fun onTabChange(isShow: Boolean) {
        super.onTabChange(isShow)
        mIsTabShow = isShow
        if (!isShow) {
            stopCamera()
        } else {
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        stopCamera()
    }

    /**
     * Restarts only if the tab was visible, so a hidden tab does not open the camera when the app
     * comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (mIsTabShow) {
            startCamera()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // stopCamera also drops any pending camera start or send-loop run after the view is gone.
        stopCamera()
    }

    private fun startCamera() {
        // Nothing happens unless every requested permission is granted; a denial leaves mIsStart
        // false, so a later call asks again.
        PermissionUtils.permission("CAMERA").callback { isAllGranted, granted, deniedForever, denied ->
            if (isAllGranted) {
                // Guards against starting twice, e.g. when onTabChange(true) and onResume both
                // call startCamera.
                if (mIsStart) {
                    return@callback
                }
                mIsStart = true
                LogUtils.e("-----startCamera----")
                // The camera is opened one second later on a new task; stopCamera within that
                // second removes this post before it runs.
                mHandler.postDelayed({
                    mCameraAsyncTask = CameraAsyncTask()
                    mCameraAsyncTask?.execute()
                }, 1000)
            }
        }.request()
    }

    private fun doSendColor() {
        // Removes any run already queued, so only one send loop is ever pending on the handler.
        mHandler.removeCallbacksAndMessages(null)
        if (!mIsStart) {
            return
        }
        // This reschedules itself every 80 ms. The loop ends when stopCamera drops its next run
        // and clears mIsStart.
        mHandler.postDelayed({
            if (mReal) {
                // Example: Color.RED gives hsv (0, 1, 1), so hue 0, sat 100 and int 100;
                // saturation and value are scaled from 0..1 to 0..100.
                val data = HSIParams()
                val hsv = FloatArray(3)
                Color.colorToHSV(mColor, hsv)
                data.hue = hsv[0].toInt()
                data.sat = (hsv[1] * 100).toInt()
                data.int = (hsv[2] * 100).toInt()
                // Without a control nothing is sent, and the loop goes on until one is there.
                BaseApplication.getInstance().control?.let { mPresenter.sendHSI(it, data) }
            }
            doSendColor()
        }, 80)
    }

    private fun stopCamera() {
        LogUtils.e("-----stopCamera----")
        // A camera start still pending and the send loop's next run are dropped with the camera.
        mHandler.removeCallbacksAndMessages(null)
        try {
            // Cancelling makes the task's onCancelled release a camera that was opened in the
            // background but not yet handed over.
            mCameraAsyncTask?.cancel(true)
            mCamera?.let {
                // The preview is stopped and its callback cleared before release, so no frame
                // reaches the preview after the camera is released.
                it.stopPreview()
                it.setPreviewCallback(null)
                it.release()
                mCamera = null
            }
            // The preview view is removed only while the fragment still has a view with the
            // container.
            if (mCameraPreview != null) {
                if (view?.findViewById<View>(R.id.previewContainer) != null) {
                    view!!.findViewById<FrameLayout>(R.id.previewContainer).removeView(mCameraPreview)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even if the release above threw, so a later startCamera can start again.
        mIsStart = false
    }

    /**
     * Opens camera 0 and records its exposure and zoom limits into the fields that onPostExecute
     * uses to set up the bars.
     */
    private fun getCameraInstance(): Camera? {
        //创建照相机
        var c: Camera? = null
        try {
            //打开照相机，0代表第一个摄像头
            c = Camera.open(0)
        } catch (e: Exception) {
            e.printStackTrace()
            // An open failure (for example the camera is busy) yields null, and CameraAsyncTask
            // then returns null without a preview.
            return c
        }

        //设置照相机参数
        try {
            val parameters = c!!.parameters
            cameraParams = parameters
            LogUtils.e("getCameraInstance", "isAutoExposureLockSupported=${parameters?.isAutoExposureLockSupported}")
            // Without exposure compensation (min and max both 0), the defaults 0..10 with step 1
            // stay in place and the exposure bar is disabled.
            if (parameters != null && (parameters.minExposureCompensation != 0 || parameters.maxExposureCompensation != 0)) {
                maxExposure = parameters.maxExposureCompensation
                minExposure = parameters.minExposureCompensation
                // The step is a float that is truncated, e.g. 0.5 becomes 0, and is then forced to
                // 1 so that dividing and multiplying by it stays valid.
                exposureStep = parameters.exposureCompensationStep.toInt()
                if (exposureStep <= 0) {
                    exposureStep = 1
                }
                LogUtils.e("getCameraInstance", "minExposure=${minExposure} maxExposure=$maxExposure exposureStep=$exposureStep")
                isSupportExposure = true
            }
            // Zoom is enabled only when the camera supports it; otherwise maxZoom stays 1 and the
            // bar is disabled.
            if (parameters != null && parameters.isZoomSupported) {
                maxZoom = parameters.maxZoom
                isSupportZoom = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return c
    }


    /**
     * Opens and configures the camera off the main thread, then hands it to the fragment in
     * onPostExecute, or releases it in onCancelled.
     */
    private inner class CameraAsyncTask : AsyncTask<Void, Void, Camera?>() {
        var mPreviewParams: FrameLayout.LayoutParams? = null

        override fun doInBackground(vararg params: Void?): Camera? {
            val c = getCameraInstance() ?: return null
            // Without a view the task has been cancelled, and onCancelled releases the camera.
            val container = view?.findViewById<FrameLayout>(R.id.previewContainer) ?: return c
            val parameters = c.parameters
            val bestPreviewSize =
                Cameras.getBestPreviewSize(parameters.supportedPreviewSizes, container.width, container.height, true)
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height)
            c.parameters = parameters
            Cameras.setCameraDisplayOrientation(mContext(), c)
            val previewSize =
                Cameras.getProportionalDimension(bestPreviewSize, container.width, container.height, true)
            mPreviewParams =
                FrameLayout.LayoutParams(previewSize[0], previewSize[1])
            mPreviewParams?.gravity = Gravity.CENTER
            return c
        }

        override fun onPostExecute(camera: Camera?) {
            super.onPostExecute(camera)
            // A cancelled task delivers its result to onCancelled instead, so this check only
            // guards the case where the task is already cancelled.
            if (isCancelled) {
                return
            }
            mCamera = camera
            if (mCamera != null) {
                mCameraPreview = CameraColorPickerPreview(mContext(), mCamera)
                mCameraPreview?.setOnColorSelectedListener { onColorSelected(it) }
                // The preview is inserted at index 0, so it sits behind the container's other
                // children.
                view!!.findViewById<FrameLayout>(R.id.previewContainer).addView(mCameraPreview, 0, mPreviewParams)
                // The bar runs over the step positions from min to max: the exposure listener
                // multiplies a position by the step and clamps it to the camera's range.
                val progress = maxExposure / exposureStep
                // Example: min -12, max 12 and step 1 give a bar range of -12..12, and with step 2
                // the range would be -6..6 positions.
                view!!.findViewById<RangeSeekBar>(R.id.sbExposure).setRange((minExposure / exposureStep).toFloat(), progress.toFloat())
                view!!.findViewById<RangeSeekBar>(R.id.sbExposure).isEnabled = isSupportExposure
                view!!.findViewById<RangeSeekBar>(R.id.sbZoom).isEnabled = isSupportZoom
                view!!.findViewById<RangeSeekBar>(R.id.sbZoom).setRange(0f, maxZoom.toFloat())
                // The send loop starts only after a camera is attached; when the camera is null it
                // never starts.
                doSendColor()
            }
        }

        override fun onCancelled(camera: Camera?) {
            super.onCancelled(camera)
            // Releases a camera that was opened in the background after stopCamera cancelled the
            // task.
            camera?.release()
        }

    }

    /**
     * Called by the preview's colour listener; it updates the colour the send loop reads and the
     * colour swatch.
     */
    private fun onColorSelected(color: Int) {
        mColor = color
        view!!.findViewById<View>(R.id.viewColor).setBackgroundColor(color)
    }

    @Subscribe
    fun onHomeTabChange(event: HomeTabChangeEvent) {
        // Only the event for tab index 1 stops the camera; other tab indexes are ignored.
        if (event.tabIndex == 1) {
            stopCamera()
        }
    }

    companion object {
        /**
         * Instances are created through RealTimeColorFragmentFactory rather than this class's
         * constructor.
         */
        fun newInstance(): RealTimeColorFragment = RealTimeColorFragmentFactory()
    }
}
