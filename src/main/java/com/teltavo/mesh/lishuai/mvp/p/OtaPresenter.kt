/*
 * Runs a firmware update of a BLE device. The presenter connects through the OtaManager singleton
 * and asks the server for the bin that matches a model code and a type code. It downloads that bin
 * to the app's external data directory and hands the file to OtaManager. As OtaListener, it turns
 * OtaManager callbacks into view updates: state titles, a version comparison, per-mille write
 * progress, and success or failure. The expected call order is connectBle, getNewVersion, then
 * startDownload, and a finished download calls startUpdate by itself.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ThreadUtils
import com.clj.fastble.BleManager
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.entity.OtaBean
import com.teltavo.mesh.lishuai.model.DeviceModel
import com.teltavo.mesh.lishuai.model.network.BaseRxApiManager
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.MyUploadDownloadBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IOta
import com.teltavo.mesh.lishuai.util.OtaManager
import com.teltavo.mesh.lishuai.util.OtaManager.OtaListener
import com.teltavo.mesh.lishuai.util.OtaManager.OtaState
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.InputStream

class OtaPresenter : BasePresenter<IOta>(), OtaListener {
    /**
     * Server record chosen by getNewVersion; startDownload reads its downloadUrl.
     */
    var mNewDeviceInfo: OtaBean? = null
    private var lastTime = 0L

    private var mPageIndex = 0

    /**
     * Version reported by the device; it stays -1 until onReadVersionSuccess runs.
     */
    private var mDeviceVersion = -1
    /**
     * Parsed from binVer. It stays -1 when no entry matches or the text is not numeric, and then
     * the update check gives false for any device version of -1 or more.
     */
    private var mNewVersion = -1
    private val deviceModel = DeviceModel()
    /**
     * Target path for the downloaded bin, set by getNewVersion before startDownload uses it.
     */
    private var mFilePath = ""

    /**
     * Page count reported by onCheckFileSuccess and used as the divisor for write progress; it is
     * 100 until that callback arrives.
     */
    private var mTotalPage = 100

    /**
     * 连接蓝牙设备
     */
    fun connectBle(mac: String) {
        // The BLE library is initialised with the application before connecting. The listener is
        // registered before connect so that connection states reach this presenter.
        BleManager.getInstance().init(BaseApplication.getInstance())
        OtaManager.instance.setListener(this)
        OtaManager.instance.connect(mac)
    }

    /**
     * 从服务器获取新版本
     */
    fun getNewVersion(modelCode: String, typeCode: String) {
        // Example: model code A1 and type code B2 give the path <external app data
        // path>/A1_B2.bin_ota.
        mFilePath = PathUtils.getExternalAppDataPath() + File.separator + "${modelCode}_${typeCode}.bin_ota"
        deviceModel.getDeviceNewVersion(modelCode, typeCode, mView.mContext(), object : MyRequestBack<List<OtaBean>?>() {

            override fun requestSuccess(result: ResultBean<List<OtaBean>?>) {
                super.requestSuccess(result)
                // Only an entry whose model code and type code both match is used. Without one,
                // mNewDeviceInfo and mNewVersion keep their earlier values and the view is not
                // told anything.
                result.data?.find { it.modelCode == modelCode && it.typeCode == typeCode }?.let {
                    mNewDeviceInfo = it
                    mNewVersion = it.binVer.toIntOrNull() ?: -1
                    // The view receives the raw binVer text, while mNewVersion holds its parsed
                    // integer.
                    mView.newVersion(mNewDeviceInfo?.binVer ?: "1.0")
                }
            }
        })
    }

    fun startDownload() {
        mView.showUpdateMsg(mView.mContext().getString(R.string.download))

        // The URL joins the server base, the prod-api/ path and the downloadUrl chosen by
        // getNewVersion, and the file is written to mFilePath.
        deviceModel.downloadBin(BaseRxApiManager.server + "prod-api/" + mNewDeviceInfo?.downloadUrl,
                mFilePath,
                object : MyUploadDownloadBack<InputStream>() {
                    override fun onProgress(progress: Int) {
                        LogUtils.e("downloadBin", "onProgress=" + progress)
                    }

                    override fun onDownloadFinish(path: String) {
                        LogUtils.e("downloadBin", "onDownloadFinish=" + path)
                        // A finished download starts the device update at once, using the saved
                        // path.
                        startUpdate(path)
                    }

                    override fun requestError(throwable: Throwable) {
                        super.requestError(throwable)
                        throwable.printStackTrace()
                        mView.onFailure("Error:${throwable.message}")
                    }

                }).subscribe(object : Observer<InputStream> {

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                // Stream errors are posted to the UI thread before they reach the view.
                ThreadUtils.runOnUiThread { mView.onFailure("Error:${e.message}") }
            }

            override fun onNext(t: InputStream) {
            }

        })
    }

    fun startUpdate(path: String) {
        mView.showUpdateMsg(mView.mContext().getString(R.string.update_working))
        // From here OtaManager drives the write, and its progress and outcome come back through
        // the listener methods below.
        OtaManager.instance.sendBeforeStart(path)
    }

    override fun onStateChange(state: OtaState) {
        // Only the connect and read-version states change the title; all other states are ignored
        // here.
        when (state) {
            OtaState.ConnectSuccess -> {
                mView.showTitle(mView.mContext().getString(R.string.connect_success))
            }
            OtaState.ReadVersioning -> {
                mView.showTitle(mView.mContext().getString(R.string.state_read_version))
            }
            else -> {
            }
        }
    }

    override fun onReadVersionSuccess(cid: Int, version: Int) {
        mDeviceVersion = version
        mView.deviceVersion(mDeviceVersion.toString())
        // An update is offered only when the device version is strictly lower than the server
        // version. For example, device 3 and server 5 give true, while equal versions give false.
        mView.checkSuccess(mDeviceVersion < mNewVersion)

    }

    override fun onCheckFileSuccess(totalPage: Int) {
        mTotalPage = totalPage
    }

    override fun onWriteProgress(pageIndex: Int) {
        // Progress is in per-mille. With 250 pages, page 100 gives 100*1000/250 = 400, and the
        // last page is set to exactly 1000.
        var percent = if (pageIndex != mTotalPage) {
            ((pageIndex * 1000).toDouble() / mTotalPage).toInt()
        } else {
            1000
        }
        mView.onWriteProgress(percent)
    }

    override fun onSuccess() {
        mView.onSuccess()
    }

    override fun onFailure(currentState: OtaState) {
        // The failing state appears in the message through its string form.
        mView.onFailure("Error:$currentState")
    }

    override fun onDisConnected() {

    }

}
