/*
 * Makes the app's Application a MeshApplication that holds the current MeshInfo and reacts to mesh
 * callbacks. onCreate publishes the singleton before starting crash reporting and MeshUtil events.
 * Network updates are saved locally and, in account-login mode, sent to the server. Notifications
 * from known nodes mark them online, are parsed on the UI thread and posted on the bus.
 */
package com.teltavo.mesh.lishuai.base

import android.util.Log
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.IControl
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.entity.event.DeviceStatusEvent
import com.teltavo.mesh.lishuai.entity.event.LogoutEvent
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.model.MeshModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.page.person.LoginActivity
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.BusProvider
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.MeshUtils
import com.telink.ble.mesh.core.message.generic.LiShuaiMessage
import com.telink.ble.mesh.entity.OnlineStatusInfo
import com.telink.ble.mesh.foundation.MeshApplication
import com.telink.ble.mesh.foundation.event.MeshEvent
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent
import com.telink.ble.mesh.foundation.event.OnlineStatusEvent
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent
import com.telink.ble.mesh.util.MeshLogger
import com.tencent.bugly.crashreport.CrashReport
import java.util.Locale

class BaseApplication : MeshApplication() {

    var control: IControl? = null
        get() {
            return field
        }

    var mControlProduct: ProductBean? = null

    /**
     * Created on the first getLocalUUID call and then reused for the life of this instance.
     */
    private var localUUID: String? = null

    /**
     * Starts as an empty MeshInfo and is replaced only by setupMesh; the handlers below read it
     * directly or through mesh.
     */
    private var mMesh: MeshInfo = MeshInfo()

    private val mMeshModel: MeshModel by lazy {
        MeshModel()
    }
    val mesh: MeshInfo
        get() = mMesh

    companion object {
        /**
         * lateinit: calling getInstance before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseApplication

        fun getInstance(): BaseApplication {
            return instance
        }
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned before the initializers below, so any code they run can already reach
        // getInstance().
        instance = this
        MultiDex.install(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        MeshUtil.instance.initEvent()
    }


    /**
     * Copies the new IV index and sequence number into the mesh, stamps editTime and saves it
     * locally; only in account-login mode is it then sent to the server, with empty callbacks, so
     * the reply is ignored. The log prints the sequence number as six hex digits, e.g. 300 as
     * 00012C.
     */
    override fun onNetworkInfoUpdate(networkInfoUpdateEvent: NetworkInfoUpdateEvent?) {
        MeshLogger.d(
            java.lang.String.format(
                "mesh info update from local sequenceNumber-%06X ivIndex-%08X to sequenceNumber-%06X ivIndex-%08X",
                mesh.sequenceNumber, mesh.ivIndex, networkInfoUpdateEvent!!.sequenceNumber,
                networkInfoUpdateEvent.ivIndex
            )
        )
        mesh.ivIndex = networkInfoUpdateEvent.ivIndex
        mesh.sequenceNumber = networkInfoUpdateEvent.sequenceNumber
        mesh.editTime = AppUtil.getCurrentTime()
        mesh.saveOrUpdate(this)
        Log.e(
            "onNetworkInfoUpdate",
            "ivIndex>" + networkInfoUpdateEvent.ivIndex + " sequenceNumber=" + networkInfoUpdateEvent.sequenceNumber
        )
        // 更新网络MeshInfo信息
        if (AccountUtil.instance.loginMode() != AccountUtil.LoginMode.AccountLogin) {
            return
        }
        // Owners update their own mesh record; everyone else updates the shared-mesh record.
        if (mesh.isOwner) {
            mMeshModel.updateMeshInfo(mesh, this, object : MyRequestBack<Int>() {})
        } else {
            mMeshModel.updateShareMeshInfo(mesh, this, object : MyRequestBack<Any>() {})
        }
    }


    /**
     * Handles only LiShuaiMessage notifications that carry params and come from a source address
     * matching a device in the current mesh; any other notification is dropped.
     */
    override fun onStatusNotificationEvent(statusNotificationEvent: StatusNotificationEvent?) {
        val notificationMessage = statusNotificationEvent!!.notificationMessage
        if (notificationMessage.statusMessage != null) {
            Log.e("statusMessage", GsonUtils.toJson(notificationMessage.statusMessage))
            if (notificationMessage.statusMessage is LiShuaiMessage) {
                val liShuaiMessage = notificationMessage.statusMessage as LiShuaiMessage
                var messageBytes: ByteArray? = liShuaiMessage.params
                messageBytes ?: return
                // strip the leading 0x5A marker byte
                if (messageBytes.isNotEmpty() && messageBytes[0] == 0x5A.toByte()) {
                    // copyOfRange's end index is exclusive, so this drops the last byte as well: a
                    // 6-byte payload 5A a b c d e leaves a b c d.
                    messageBytes = messageBytes.copyOfRange(1, messageBytes.lastIndex)
                }

                Log.e("statusMessage", ConvertUtils.bytes2HexString(messageBytes))
                val deviceList: List<NodeInfo> = mMesh.devices
                val nodeInfo = deviceList.firstOrNull { it.meshAddress == statusNotificationEvent.notificationMessage.src }
                if (nodeInfo == null) {
                    return
                }
                nodeInfo.lastNotifyTime = System.currentTimeMillis()
                // The previous online flag is read before being set to true, so the posted event's
                // third argument is true only when this notification brings the node back online.
                val isOnline = nodeInfo.isOnline
                nodeInfo.isOnline = true
                // Parsing and the bus post run on the UI thread, with or without an activity.
                ThreadUtils.runOnUiThread {
                    // messageBytes is a var captured by the lambda, so Kotlin can't smart-cast it;
                    // the earlier elvis return keeps it non-null. The event's second argument is
                    // the first byte of the stripped payload.
                    MeshUtil.instance.parseDevStatus(messageBytes!!, nodeInfo)
                    BusProvider.getBus().post(DeviceStatusEvent(nodeInfo, messageBytes[0], !isOnline))
                }


            }
        }
    }


    override fun onOnlineStatusEvent(onlineStatusEvent: OnlineStatusEvent?) {
        val onlineStatusInfoList: List<OnlineStatusInfo> =
            onlineStatusEvent!!.onlineStatusInfoList
                ?: return
        if (mesh == null) {
            return
        }
        for (statusInfo in onlineStatusInfoList) {
            // This is return, not continue: the first entry with a null status or one under 3
            // bytes ends handling of the whole list.
            if (statusInfo.status == null || statusInfo.status.size < 3) {
                return
            }
            mesh.getDeviceByMeshAddress(statusInfo.address)
        }
    }

    override fun onMeshEvent(autoConnectEvent: MeshEvent) {
        val eventType: String = autoConnectEvent.getType()
        if ("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED" == eventType) {
        }
    }

    fun setupMesh(mesh: MeshInfo?) {
        // A null argument throws here; otherwise the mesh is swapped before the reset event is
        // dispatched.
        mMesh = mesh!!
        dispatchEvent(
            MeshEvent(
                this,
                "com.telink.sig.mesh.EVENT_TYPE_MESH_RESET",
                null
            )
        )
    }

    private var mPopAccountInvalidPop: ConfirmPopupView? = null
    fun showAccountInvalidPop() {
        // The topmost activity is the popup's context and supplies its strings.
        val activity = ActivityUtils.getTopActivity()

        // Blocks a second popup while one is showing; both buttons clear the field, so the next
        // call builds a fresh one.
        if (null != mPopAccountInvalidPop && mPopAccountInvalidPop!!.isShow) {
            return
        }
        // Both buttons post LogoutEvent; the login button logs out, opens LoginActivity and closes
        // MainActivity, offline mode keeps the account's local workspaces without the cloud.
        mPopAccountInvalidPop = XPopup.Builder(activity)
            .asConfirm(activity.getString(R.string.hint_account_kicked), "", activity.getString(
                R.string.offline_mode), activity.getString(R.string.login), {
                //login
                mPopAccountInvalidPop = null
                AccountUtil.instance.logout()
                BusProvider.getBus().post(LogoutEvent())
                ActivityUtils.startActivity(LoginActivity::class.java)
                ActivityUtils.finishActivity(MainActivity::class.java)
            }, {
                //offline Mode
                mPopAccountInvalidPop = null
                AccountUtil.instance.offline()
                BusProvider.getBus().post(LogoutEvent())
            }, false)
        mPopAccountInvalidPop?.show()
    }


    fun getLocalUUID(): String? {
        // 16 random bytes become a 32-character upper-case hex string.
        if (localUUID == null) {
            localUUID =
                ConvertUtils.bytes2HexString(MeshUtils.generateRandom(16)).toUpperCase(Locale.getDefault())
        }
        return localUUID
    }
}
