/*
 * Runs a firmware update for one mesh node, chosen by the "adr" intent extra. On open it leaves
 * the mesh, shows the node's name and asks the presenter for the newest version. The presenter
 * then reports back through deviceVersion, newVersion and checkSuccess. Once a new version is
 * known, a BLE connection to the node's MAC is opened after a delay. Progress, success and failure
 * callbacks switch the screen between the hint view and the progress view, and onDestroy rebuilds
 * the mesh.
 */
package com.teltavo.mesh.lishuai.ui.page.ota

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NumberUtils
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.mvp.i.IOta
import com.teltavo.mesh.lishuai.mvp.p.OtaPresenter
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.OtaManager
import kotlinx.android.synthetic.main.activity_ota.*

class OtaActivity : BaseActivity<IOta, OtaPresenter>(), IOta {

    override fun setLayoutId(): Int {
        return R.layout.activity_ota
    }

    override fun initPresenter(): OtaPresenter {
        return OtaPresenter()
    }

    // Assigned only when a mesh device with the requested address exists.
    private lateinit var mMeshDevice: NodeInfo
    // Keeps the new version with the same "v " prefix shown on screen.
    private var mNewVersion = ""

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The mesh is left for the whole update, and onDestroy sets it up again.
        MeshUtil.instance.exitMesh(mContext())
        // If the extra is missing, the address is 0.
        val address = intent.getIntExtra("adr", 0)
        btnBack.setOnClickListener { finish() }
        val devices = BaseApplication.getInstance().mesh.devices.filter { it.meshAddress == address }
        if (devices.isNotEmpty()) {
            mMeshDevice = devices[0]
        } else {
            // The back listener is attached before this early return, so the user can still leave
            // when no node matches.
            return
        }
        layoutHint.visibility = View.VISIBLE
        btnBack.visibility = View.VISIBLE
        layoutProgress.visibility = View.GONE
        imgState.visibility = View.GONE
        // Stays disabled until checkSuccess reports that an update is needed.
        btnUpdate.isEnabled = false
        tvFileName.text = "${mMeshDevice.showName()} upgrade file"
        LogUtils.e("DeviceUUID:${ConvertUtils.bytes2HexString(mMeshDevice.deviceUUID)}")
        showTitle(getString(R.string.check_version))
        LogUtils.e("macAddress:${mMeshDevice.macAddress}")
        // The results come back asynchronously through the IOta callbacks below.
        mPresenter.getNewVersion(mMeshDevice.modelCode,mMeshDevice.typeCode)
        btnUpdate.setOnClickListener {
            startUpdate()
        }
    }

    // Hides the back button and shows the circular progress for the rest of the update. The
    // maximum of 100 matches the percent scale used in onWriteProgress.
    private fun startUpdate() {
        layoutHint.visibility = View.GONE
        btnBack.visibility = View.GONE
        layoutProgress.visibility = View.VISIBLE
        seekCircle.setMax(100)
        mPresenter.startDownload()
    }

    override fun deviceVersion(version: String) {
        tvDevVersion.text = "v $version"
    }

    override fun newVersion(version: String) {
        tvVersion.text = "v $version"
        mNewVersion = "v $version"
        // With no MAC address, no BLE connection is attempted, so the version check cannot go
        // further.
        if (mMeshDevice.macAddress.isNotEmpty()) {
            showTitle(getString(R.string.connect_device))
            Handler(Looper.getMainLooper()).postDelayed({
                // Skips the connection if the activity closed during the 1500 ms delay.
                if (isFinishing) return@postDelayed
                mPresenter.connectBle(mMeshDevice.macAddress)
            }, 1500)
        }
    }

    override fun showTitle(string: String) {
        tvTitle.text = string
    }

    override fun showMsg(string: String) {
        tvMsg.text = string
    }

    override fun showUpdateMsg(string: String) {
        tvProgressMsg.text = string
    }

    // The button state follows needUpdate. When an update is needed, a confirm dialog offers to
    // start it at once, and cancelling leaves the enabled button for later.
    override fun checkSuccess(needUpdate: Boolean) {
        btnUpdate.isEnabled = needUpdate
        imgState.visibility = View.GONE
        tvMsg.text = ""
        if (needUpdate) {
            showTitle(getString(R.string.state_new_version))
            val msgString = getString(R.string.update_dlg_msg)
            XPopup.Builder(this)
                .asConfirm(
                    "", msgString,
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    {
                        startUpdate()
                    },
                    {
                    },
                    false
                )
                .show()
        }
    }

    // Progress comes in tenths of a percent. For example, 455 sets the circle to ceil(45.5) = 46
    // and the text to "45.5%".
    override fun onWriteProgress(progress: Int) {
        seekCircle.setProgress(Math.ceil(progress / 10.0).toInt())
        tvProgress.text = String.format("%s%%", NumberUtils.format(progress / 10.0, 1))
    }

    override fun onSuccess() {
        layoutHint.visibility = View.VISIBLE
        btnBack.visibility = View.VISIBLE
        layoutProgress.visibility = View.GONE
        showTitle(getString(R.string.update_success))
        imgState.visibility = View.VISIBLE
        imgState.setImageResource(R.mipmap.ic_update_success)
        showMsg(getString(R.string.current_version))
        // The update button is hidden after success, so the update cannot be started again on this
        // screen.
        btnUpdate.visibility = View.GONE
    }

    // Unlike onSuccess, this leaves btnUpdate as it was, so a retry is possible if it is still
    // enabled.
    override fun onFailure(msg: String) {
        layoutHint.visibility = View.VISIBLE
        btnBack.visibility = View.VISIBLE
        layoutProgress.visibility = View.GONE
        showTitle(getString(R.string.update_failure))
        showMsg(msg)
        imgState.visibility = View.VISIBLE
        imgState.setImageResource(R.mipmap.ic_update_failure)
    }

    override fun onDestroy() {
        // OTA work is shut down first, then the mesh is rebuilt from the application's mesh and
        // auto connect is called with false, all before super.onDestroy.
        OtaManager.instance.onDestroy()
        MeshUtil.instance.setupMesh(BaseApplication.getInstance().mesh)
        MeshUtil.instance.autoConnect(false)
        super.onDestroy()
    }

}
