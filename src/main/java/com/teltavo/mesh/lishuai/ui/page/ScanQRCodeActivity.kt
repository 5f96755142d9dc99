/*
 * Scans a QR code, either live through the camera view or from an image picked out of the gallery,
 * and passes a parsed ShareMeshInfo to the presenter. The camera permission is requested in
 * onStart, and the camera starts only when it is granted; onStop stops it, so each return to the
 * screen repeats the request. Both the camera and a gallery image end in onScanQRCodeSuccess,
 * which parses the text, stops the camera and hands the result to the presenter. The onSuccess
 * callback then closes the screen.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.VibrateUtils
import com.hjq.permissions.XXPermissions
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.entity.ShareMeshInfo
import com.teltavo.mesh.lishuai.mvp.i.IScanQRCode
import com.teltavo.mesh.lishuai.mvp.p.ScanQRCodePresenter
import kotlinx.android.synthetic.main.activity_scan_qrcode.*

class ScanQRCodeActivity : BaseActivity<IScanQRCode, ScanQRCodePresenter>(), IScanQRCode, QRCodeView.Delegate {



    override fun initPresenter(): ScanQRCodePresenter {
        return ScanQRCodePresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_scan_qrcode
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            finish()
        }
        //点击从相册中选择图片
        tvRight.setOnClickListener {
            selectimage()
        }
    }

    // Builds an ACTION_PICK intent over external image media and opens it in a chooser on the UI
    // thread; the request code has to match the value checked in onActivityResult.
    private fun selectimage() {
        val thread = Thread(Runnable {
            runOnUiThread {
                val intent = Intent()
                intent.setType("image/*")
                intent.setAction(Intent.ACTION_PICK)
                intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    200
                ) //200是自己任意定义的请求码
            }

        })
        thread.start()
    }

    // Registers this activity as the delegate before the camera starts, so scan results and camera
    // errors reach the callbacks below.
    private fun initQrView() {
        BGAQRCodeUtil.setDebug(false)
        zxingview.setDelegate(this)
        zxingview.startCamera()
        zxingview.startSpotAndShowRect() // 显示扫描框并开始识别
    }


    // If the camera permission is not fully granted, initQrView is never called and the camera
    // stays off.
    private fun checkPermissions() {
        XXPermissions.with(this)
            .permission(android.Manifest.permission.CAMERA)
            .request { _, all ->
                if (all) {
                    initQrView()
                }
            }
    }

    override fun onStart() {
        super.onStart()
        checkPermissions()
    }


    override fun onStop() {
        zxingview.stopCamera()
        super.onStop()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        VibrateUtils.vibrate(200)
        // Only text containing "networkId" is treated as a shared mesh. Null, any other QR content
        // or text that does not parse shows an error toast and leaves the camera running for
        // another try.
        if (result == null || !result.contains("networkId")) {
            val string = mContext().getString(R.string.hint_qrcode_error)
            showToast(string)
        } else {
            try {
                val shareMeshInfo = GsonUtils.fromJson(result, ShareMeshInfo::class.java)
                // The camera is stopped before the presenter call so no further frames are decoded
                // while the shared mesh is handled; if parsing throws, this line is skipped and
                // the camera keeps scanning.
                zxingview.stopCamera()
                mPresenter.getShareMeshInfo(shareMeshInfo)
            } catch (e: Exception) {
                showToast(mContext().getString(R.string.hint_qrcode_error))
                return
            }

        }
    }


    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        LogUtils.e("onCameraAmbientBrightnessChanged:$isDark")
    }

    // The camera could not be opened, so the screen closes instead of showing a dead preview.
    override fun onScanQRCodeOpenCameraError() {
        showToast("Scan Error")
        finish()
    }

    override fun onSuccess() {
        finish()
    }

    // The picked image's URI is turned into a file and decoded by the same view, so its text goes
    // to the delegate callback in the same way as a camera scan; a cancelled pick with no data
    // does nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && data != null) {
            runOnUiThread {
                val uri = data.data
                uri?.let {
                    val file = UriUtils.uri2File(uri)
                    zxingview.decodeQRCode(file.absolutePath)
                }

            }
        }

    }
}
