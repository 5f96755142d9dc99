/*
 * Runs a Bluetooth mesh lighting network from one shared instance: it stores and loads network
 * records and workspace lists, hands the active network to the mesh service, and reacts to the
 * service's events in performed. Pairing is a chain: pairDev starts provisioning, the
 * provisioning-success event leads to onProvisionSuccess and key binding, the bind-success event
 * leads to onKeyBindSuccess and possibly a time publication, and onTimePublishComplete finishes
 * it; each ending cancels the 60 s pairing timeout and reports through PairDevCallback. Node
 * removal, group subscription changes and status polling each keep their own state fields, timeout
 * handler and callback. setupMesh must run before the paths that read mMesh, and polling repeats
 * every few seconds until stopGetStatus.
 */
package com.teltavo.mesh.lishuai.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.byte2ColorCount
import com.teltavo.mesh.lishuai.convertToConfiguration
import com.teltavo.mesh.lishuai.entity.AddressRange
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.IControl
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.SearchDevBean
import com.teltavo.mesh.lishuai.entity.WorkSpaceBean
import com.teltavo.mesh.lishuai.entity.event.DevOfflineEvent
import com.teltavo.mesh.lishuai.entity.event.DevStateChangeEvent
import com.teltavo.mesh.lishuai.entity.event.GetStatusTimesEvent
import com.teltavo.mesh.lishuai.entity.event.MeshStateEvent
import com.teltavo.mesh.lishuai.entity.event.ScanEvent
import com.teltavo.mesh.lishuai.entity.mesh.AppSettings
import com.teltavo.mesh.lishuai.entity.mesh.MeshAppKey
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.entity.mesh.MeshNetKey
import com.teltavo.mesh.lishuai.entity.mesh.NetworkingState
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.entity.mesh.PrivateDevice
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.model.ProductUtil
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.uToGN
import com.teltavo.mesh.lishuai.uToInt
import com.telink.ble.mesh.core.access.BindingBearer
import com.telink.ble.mesh.core.message.MeshMessage
import com.telink.ble.mesh.core.message.MeshSigModel
import com.telink.ble.mesh.core.message.config.ConfigStatus
import com.telink.ble.mesh.core.message.config.ModelPublicationSetMessage
import com.telink.ble.mesh.core.message.config.ModelPublicationStatusMessage
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage
import com.telink.ble.mesh.core.message.config.NodeResetMessage
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage
import com.telink.ble.mesh.core.networking.AccessType
import com.telink.ble.mesh.entity.BindingDevice
import com.telink.ble.mesh.entity.CompositionData
import com.telink.ble.mesh.entity.ModelPublication
import com.telink.ble.mesh.entity.ProvisioningDevice
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.BindingEvent
import com.telink.ble.mesh.foundation.event.ProvisioningEvent
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters
import com.telink.ble.mesh.foundation.parameter.BindingParameters
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters
import com.telink.ble.mesh.foundation.parameter.ScanParameters
import com.telink.ble.mesh.util.MeshLogger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * Receives string-typed events from the application's listener registry. Every type registered in
 * initEvent is delivered to performed, and the init block registers this instance as soon as it is
 * built through the lazy instance.
 */
class MeshUtil : EventListener<String> {
    protected val TAG = javaClass.simpleName

    protected var mLoading: LoadingDialog? = null

    /**
     * Network set by setupMesh and cleared by exitMesh. While it is null, onProvisionSuccess and
     * onKeyBindSuccess return at once, and sendData falls back to app key index 0.
     */
    private var mMesh: MeshInfo? = null
    /**
     * Device being paired, set by pairDev and read by the provisioning, binding, publication and
     * timeout handlers to update its state and report its MAC.
     */
    private var mParDev: SearchDevBean? = null
    /**
     * Node whose reset was last requested by kickOut; onKickOutFinish removes this node once the
     * reset status arrives.
     */
    private var mKickOutDev: NodeInfo? = null
    /**
     * True only between a publication set message that the service accepted and the first
     * publication status that follows it. Publication status events arriving at any other time are
     * ignored.
     */
    private var isPubSetting = false
    private var mNeedUpdate = false
    /**
     * Set in kickOut when the target node's MAC equals the directly connected device's MAC; it
     * selects the 30 s timeout and code 3 instead of 3 s and code 2.
     */
    private var mKickDirect = false
    private var mToScan = false
    /**
     * Mirrors whether a scan is running: set from startScan's result and cleared by stopScan,
     * auto-connect login, scan timeout and scan failure.
     */
    private var mIsScan = false
    private var mIsServiceCreated = false

    /**
     * Holds whichever polling step is pending: the per-node query stream or one of the delayed
     * follow-ups. Each step disposes the previous value before storing a new one, so stopGetStatus
     * cancels whatever is current.
     */
    @Volatile
    private var mGetStatusDisposable: Disposable? = null

    /**
     * Gate checked before each scheduled polling step; once stopGetStatus clears it, the chain
     * stops at the next check.
     */
    @Volatile
    private var mRefreshStatus = false

    /**
     * Number of executeGetStatus rounds since the last startGetStatus. It is posted in
     * GetStatusTimesEvent, and a value above 3 makes the remaining silent nodes count as offline.
     */
    @Volatile
    private var mReRefreshStatusCount = 0

    /**
     * Carries only the pairing timeout, so clearing all its callbacks cancels that timeout and
     * nothing else.
     */
    private var mPairHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Carries only the kick-out timeout posted by kickOut; onKickOutFinish clears it.
     */
    private var mKickOutHandler: Handler = Handler(Looper.getMainLooper())
    private var mReConnectHandler = Handler(Looper.getMainLooper())
    private var mQueueHandler = QueueHandler()
    /**
     * Asks QueueHandler to take the next queued item if no send is already pending.
     */
    private val WHAT_NEXT_MESSAGE = 1
    /**
     * Carries one SendData in msg.obj, to be sent when the message is handled.
     */
    private val WHAT_SEND_DATA = 2

    /**
     * FIFO of commands drained by QueueHandler, one item per WHAT_NEXT_MESSAGE.
     */
    private var mSendQueue = LinkedList<SendData>()

    private var mPairCallback: PairDevCallback? = null
    /**
     * Receives a result code and text: 1 after a successful reset, 2 on timeout for a node reached
     * through the mesh, 3 on timeout for the directly connected node.
     */
    private var mKickOutCallback: ((Int, String) -> Unit)? = null

    /**
     * Time the current polling cycle started; a node whose lastNotifyTime is earlier has not
     * answered during this cycle.
     */
    @Volatile
    private var mStartRefreshTime = 0L

    /**
     * Registers this instance for every event type that performed handles. Library events use
     * their string names, while config status messages are registered under their class names.
     * setupMesh clears all listeners first, so it must call this again afterwards. The permission
     * check at the end re-runs the Bluetooth state check once every permission is granted.
     */
    fun initEvent() {
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.MESH_EMPTY", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED", this)
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_REMOTE_PROVISIONING_SUCCESS", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN", this)
        BaseApplication.getInstance().addEventListener(ModelSubscriptionStatusMessage::class.java.name, this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_FAIL", this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED", this)
        BaseApplication.getInstance().addEventListener("com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE", this)
        BaseApplication.getInstance().addEventListener(ModelPublicationStatusMessage::class.java.name, this)
        BaseApplication.getInstance().addEventListener(NodeResetStatusMessage::class.java.name, this)
        checkPermission()
    }

    /**
     * Reads the object saved under "<account>_<networkKey>" and returns null when nothing is
     * stored there. The cast throws ClassCastException if the stored object is not a MeshInfo.
     */
    fun getLocalMesh(account: String, networkKey: String): MeshInfo? {
        val obj =
            FileUtil.getObject(BaseApplication.getInstance().baseContext, account + "_" + networkKey)
        if (obj != null) {
            return obj as MeshInfo
        }

        return null
    }



    /**
     * Replaces the whole stored list for the account with JSON written under
     * "<account>_work_spaces". Some map keys differ from the property names, for example
     * createTime is written as generateTime and updateTime as modifyTime.
     */
    fun saveLocalWorkSpaces(account: String, workSpaceBeans: List<WorkSpaceBean>) {
        val data = ArrayList<Map<String, Any?>>()
        workSpaceBeans.forEach {
            val map = LinkedHashMap<String, Any?>()
            map["generateTime"] = it.createTime
            map["modifyTime"] = it.updateTime
            map["id"] = it.id
            map["networkName"] = it.networkName
            map["netWorkKey"] = it.netWorkKey
            map["localAddress"] = it.localAddress
            map["fromUserName"] = it.fromUserName
            map["isOwner"] = it.isOwner
            data.add(map)
        }
        SPUtils.getInstance().put("${account}_${WORK_SPACE_KEY}", GsonUtils.toJson(data))
    }

    /**
     * Returns a new empty list when nothing is stored. Otherwise Gson builds WorkSpaceBean objects
     * from the stored keys, matching them to the bean's serialized field names.
     */
    fun getLocalWorkSpaces(userName: String): MutableList<WorkSpaceBean> {
        val json = SPUtils.getInstance().getString("${userName}_${WORK_SPACE_KEY}")
        Log.e(TAG, "getLocalWorkSpaces:${userName}_${WORK_SPACE_KEY}" )
        if (!TextUtils.isEmpty(json)) {
            val type = GsonUtils.getListType(WorkSpaceBean::class.java)
            return GsonUtils.fromJson<MutableList<WorkSpaceBean>>(json, type)
        }
        return mutableListOf()
    }

    /**
     * Builds a new network with one net key and one app key, both at index 0 and each with 16
     * random bytes, and no groups or devices. It saves the network before returning it.
     */
    fun createMesh(newName: String): MeshInfo {
        //network info
        val network = MeshInfo()
        network.meshNetKeyList.add(
            MeshNetKey(
                "Default Net Key",
                0,
                MeshUtils.generateRandom(16)
            )
        )
        network.appKeyList.add(
            MeshAppKey(
                "Default App Key",
                0,
                MeshUtils.generateRandom(16), 0
            )
        )
        network.name = newName
        network.groups = ArrayList()
        //device
        network.devices = ArrayList()
        // The phone itself uses unicast address 1; paired nodes get addresses starting above
        // provisionIndex.
        network.localAddress = 0x0001
        network.sequenceNumber = 0
        network.pvIndex = 1
        network.provisionIndex = 2
        network.provisionerUUID = SharedPreferenceHelper.getLocalUUID(ActivityUtils.getTopActivity())
        // The range list starts with a default AddressRange, and 1..1024 is added as a second
        // entry; addressTopLimit matches its upper bound.
        network.unicastRange = arrayListOf(AddressRange())
        network.unicastRange.add(AddressRange(1, 1024))
        network.addressTopLimit = 1024
        network.saveOrUpdate(BaseApplication.getInstance().baseContext)
        return network;
    }

    /**
     * The order matters: old listeners are dropped, the service is idled, the network goes to the
     * application and then to the service as a configuration, and only then are the listeners
     * registered again. It always returns true.
     */
    fun setupMesh(mesh: MeshInfo): Boolean {
        BaseApplication.getInstance().removeEventListeners()
        mMesh = mesh
        MeshService.getInstance()?.idle(true)
        BaseApplication.getInstance().setupMesh(mMesh)
        MeshService.getInstance().checkBluetoothState()
        initMeshInfo()
        initEvent()
        return true
    }


    /**
     * Returns quietly when mMesh is null. Any exception from the conversion or setup is printed
     * and swallowed, so the caller goes on with the service left unconfigured.
     */
    fun initMeshInfo() {
        try {
            val meshConfiguration = mMesh?.convertToConfiguration() ?: return
            LogUtils.e("meshConfiguration", GsonUtils.toJson(meshConfiguration))
            MeshService.getInstance().setupMeshNetwork(meshConfiguration)
            checkPermission()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /*
      * 检查权限
      * */
    fun checkPermission() {
        // Requests the three Bluetooth runtime permissions and both location permissions from the
        // top activity. Only a full grant turns the adapter on and re-checks Bluetooth state; a
        // partial grant shows a hint.
        val permis = arrayListOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        XXPermissions.with(ActivityUtils.getTopActivity() ?: return) // none yet while the Application starts
            .permission(permis).request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        BluetoothAdapter.getDefaultAdapter()?.enable()
                        MeshService.getInstance().checkBluetoothState()
                    } else {
                        ToastUtil.showShort(R.string.please_open_permission)
                    }
                }
            })
    }

    /**
     * Dispatches on the event type string. Each branch updates scan, connection, pairing, group or
     * kick-out state, and several post bus events for the UI.
     */
    override fun performed(event: Event<String>) {
        val type = event.type
        if (type == "com.telink.ble.mesh.MESH_EMPTY") {
            LogUtils.d("$TAG#EVENT_TYPE_MESH_EMPTY")
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN") {
            mIsScan = false
            stopScan()
            BusProvider.getBus().post(ScanEvent(false))
            LogUtils.d("$TAG#EVENT_TYPE_AUTO_CONNECT_LOGIN")
            Toast.makeText(
                BaseApplication.getInstance().baseContext,
                BaseApplication.getInstance().getString(R.string.hint_connected),
                Toast.LENGTH_SHORT
            )
                .show()
            BusProvider.getBus().post(MeshStateEvent(true))
            if (MeshService.getInstance() != null && MeshService.getInstance().onlineStatus) {
            }
        } else if (type == ModelSubscriptionStatusMessage::class.java.name) {
            val message = (event as StatusNotificationEvent).notificationMessage.statusMessage as ModelSubscriptionStatusMessage
            mGroupCallback?.let {
                Log.e("mGroupCallback", "performed")
                it.invoke(
                    mGroupCurrentSend?.device,
                    message.status == ConfigStatus.SUCCESS.code,
                    false
                )
            }
            if (message.status == ConfigStatus.SUCCESS.code) {
                groupSendNext()
            } else if (mGroupCurrentSend != null) {
                groupSendNext()
            } else {
                Log.e("performed group", "无")
            }
        } else if (type == NodeResetStatusMessage::class.java.name) {
            autoConnect(true)
            onKickOutFinish()
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_BIND_SUCCESS") {
            onKeyBindSuccess(event as BindingEvent)
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_BIND_FAIL") {
            mParDev?.let {
                it.state = NetworkingState.BIND_FAIL
                mPairHandler.removeCallbacksAndMessages(null)
                mPairCallback?.onPairResult(it.bluetoothDevice.address, false)
            }
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_PROVISION_SUCCESS") {
            onProvisionSuccess(event as ProvisioningEvent)
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_PROVISION_FAIL") {
            mParDev?.let {
                it.state = NetworkingState.PROVISION_FAIL
                mPairHandler.removeCallbacksAndMessages(null)
                mPairCallback?.onPairResult(it.bluetoothDevice.address, false)
            }
        } else if (type == ModelPublicationStatusMessage::class.java.name) {
            MeshLogger.d("pub setting status: $isPubSetting")
            // Only the first status after setTimePublish counts; publication statuses outside
            // pairing are dropped here.
            if (!isPubSetting) return
            val message = (event as StatusNotificationEvent).notificationMessage.statusMessage as ModelPublicationStatusMessage
            if (message.status == ConfigStatus.SUCCESS.code) {
                onTimePublishComplete(true, "time pub set success")
            } else {
                onTimePublishComplete(false, "time pub set status err: ${message.status}")
                MeshLogger.log("publication err: ${message.status}")
            }
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT") {
            mIsScan = false
            BusProvider.getBus().post(ScanEvent(false))
        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_SCAN_FAIL") {
            mIsScan = false
            BusProvider.getBus().post(ScanEvent(false))
        }  else if (type == "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND") {

        } else if (type == "com.telink.ble.mesh.EVENT_TYPE_DISCONNECTED") {
            val devices = BaseApplication.getInstance().mesh.devices
            devices?.forEach {
                it.isOnline = false
            }
            if (mNeedAutoConnect) {
                Toast.makeText(
                    BaseApplication.getInstance().baseContext,
                    BaseApplication.getInstance().baseContext.getString(R.string.hint_disconnect),
                    Toast.LENGTH_SHORT
                )
                    .show()
                BusProvider.getBus().post(MeshStateEvent(false))
            }
        } else if (type == "com.telink.sig.mesh.EVENT_TYPE_CMD_COMPLETE") { //消息发送完成
            LogUtils.e("ReliableMessageProcessEvent.EVENT_TYPE_MSG_PROCESS_COMPLETE")
        }
    }

    /**
     * False from pairDev until the next autoConnect call; it decides whether a disconnect is
     * announced.
     */
    private var mNeedAutoConnect = true;

    /**
     * With no stored devices the service is just idled. Otherwise, if the directly connected node
     * has the PID_REMOTE product id in its composition data, the service is idled first, and then
     * auto connect starts with default parameters.
     */
    fun autoConnect(update: Boolean) {
        mNeedAutoConnect = true
        val tag = "main auto connect"
        MeshLogger.log(tag)
        stopScan()
        val mesh = BaseApplication.getInstance().mesh
        if (mesh.devices.isEmpty()) {
            MeshService.getInstance().idle(true)
        } else {
            val node: NodeInfo? =
                mesh.getDeviceByMeshAddress(MeshService.getInstance().directConnectedNodeAddress)
            if (node?.compositionData != null && node.compositionData?.pid == AppSettings.PID_REMOTE) {
                MeshService.getInstance().idle(true)
            }
            MeshService.getInstance().autoConnect(AutoConnectParameters())
        }
    }

    /**
     * A missing product list only shows a toast; the scan still starts. The 5 s timeout later
     * arrives as the scan-timeout event, which clears mIsScan. A refused start shows the
     * operate-too-frequently hint.
     */
    fun scan(excludeMacs: ArrayList<String>?) {
        if (ProductUtil.instance.getProductList().isEmpty()){
            ToastUtil.showShort("Missing configuration！")
        }
        val params: ScanParameters = ScanParameters.getDefault(false, false)
        params.setScanTimeout(5 * 1000)
        val start = MeshService.getInstance().startScan(params)
        mIsScan = start
        BusProvider.getBus().post(ScanEvent(start))
        if (!start)
            ToastUtil.showShort(R.string.operate_too_frequently)
    }

    /**
     * Posts ScanEvent(false) and clears the flag even when no scan was running.
     */
    fun stopScan() {
        MeshService.getInstance()?.stopScan()
        BusProvider.getBus().post(ScanEvent(false))
        mIsScan = false
    }

    val isScan: Boolean get() {
        return mIsScan
    }


    /**
     * Disables the disconnect announcement and stops scanning before provisioning. The outcome
     * arrives as provisioning events in performed.
     */
    fun pairDev(deviceBean: SearchDevBean, callback: PairDevCallback) {
        BusProvider.getBus().post(ScanEvent(false))
        mNeedAutoConnect = false
        stopScan()

        mParDev = deviceBean
        mPairCallback = callback

        // A new node gets the address after the highest stored node's elements. With one-element
        // devices at 2, 3 and 7 it gets 8. With no devices it gets provisionIndex + 1, which is 3
        // on a mesh from createMesh.
        var meshAddress =
            BaseApplication.getInstance().mesh.provisionIndex + 1
        val devices = BaseApplication.getInstance().mesh.devices
        if (!devices.isEmpty()) {
            meshAddress =
                devices.sortedWith(Comparator { o1: NodeInfo, o2: NodeInfo ->
                    o1.meshAddress - o2.meshAddress
                }).toMutableList().last().let { it.meshAddress + maxOf(it.elementCnt, 1) }
        }
        Log.e("paringDev", "meshAddress=$meshAddress alloc address: $deviceBean")
        val meshUUID = deviceBean.nodeInfo.deviceUUID
        val device = ProvisioningDevice(
            deviceBean.bluetoothDevice,
            deviceBean.nodeInfo.deviceUUID, meshAddress
        )
        device.oobInfo = deviceBean.oobInfo
        // The state and address are written to the bean before provisioning starts, because
        // onProvisionSuccess later reads the node info from this same bean.
        deviceBean.state = NetworkingState.PROVISIONING
        deviceBean.nodeInfo.meshAddress = meshAddress
        val oob = BaseApplication.getInstance().mesh.getOOBByDeviceUUID(meshUUID)
        // An OOB value stored in the network for this UUID becomes the provisioning auth value.
        if (oob != null) {
            device.authValue = oob //oob is config in meshInfo
        } else {
            device.isAutoUseNoOOB = false
        }
        val parameters: ProvisioningParameters =
            ProvisioningParameters(device)
        // Only one pairing timeout is live at a time. It reports failure after 60 s unless the pairing
        // ends first.
        mPairHandler.removeCallbacksAndMessages(null)
        mPairHandler.postDelayed({
            // mParDev is read when the timeout fires; if it is null by then, no result is
            // reported.
            mPairCallback?.onPairResult(mParDev?.bluetoothDevice?.address ?: return@postDelayed, false)
        }, 60 * 1000)
        MeshLogger.d("provisioning device: $device")
        MeshService.getInstance().startProvisioning(parameters)
    }


    /**
     * Copies the command bytes into a new array and sends it at once through sendData.
     */
    fun sendCMD(control: IControl, cmd: ByteArray) {
        val data = ArrayList<Byte>()
        data.addAll(cmd.toTypedArray())
        sendData(SendData(control, data.toByteArray()))
    }

    /**
     * As with any array property in a data class, equality on cmd compares array references, not
     * contents.
     */
    data class SendData(val control: IControl, val cmd: ByteArray)

    /**
     * 发送设备控制命令
     */
    inner class QueueHandler : Handler(Looper.getMainLooper()) {
        /**
         * Time of the most recent send, used to space out sends.
         */
        private var lastTime = 0L
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == WHAT_NEXT_MESSAGE) {
                if (hasMessages(WHAT_SEND_DATA)) { //如果有发送任务直接返回等待再次调用
                    return
                }
                if (mSendQueue.isEmpty()) //队列为空返回
                    return
                // The wait is the full 80 ms, not the time remaining. Example: a send 30 ms ago
                // gives an 80 ms wait, so the gap becomes 110 ms; a send 200 ms ago gives no wait.
                val delayed = if (System.currentTimeMillis() - lastTime > 80) 0 else 80
                val data = mSendQueue.poll()
                val msg = Message()
                msg.what = WHAT_SEND_DATA
                msg.obj = data
                sendMessageDelayed(msg, delayed.toLong())
            } else if (msg.what == WHAT_SEND_DATA) { //发送消息
                val data = msg.obj as SendData
                lastTime = System.currentTimeMillis()
                sendData(data)
                // Asks for the next item right after this send, so the queue keeps draining with
                // the 80 ms spacing above.
                sendEmptyMessage(WHAT_NEXT_MESSAGE) //执行下条消息
            }
        }
    }

    //发送命令
    private fun sendData(sendData: SendData) {
        Log.e("sendLNCMD", "adr=${sendData.control.adr} cmd=${ConvertUtils.bytes2HexString(sendData.cmd)}")
        val message = MeshMessage()
        message.accessType = AccessType.APPLICATION
        // Uses the network's app key index, or 0 when no network is set.
        message.appKeyIndex = if(mMesh==null) 0 else mMesh!!.appKeyIndex
        message.destinationAddress = sendData.control.adr
        message.opcode = sendData.control.opCode.value
        message.params = sendData.cmd
        // No response opcode, no responses and no retries, so nothing waits for an
        // acknowledgement. TTL 10 lets the nodes relay the message to those out of the phone's reach.
        message.responseOpcode = -1
        message.responseMax = 0
        message.retryCnt = 0
        message.ttl = 10
        message.szmic = 0
        message.tidPosition = -1
        MeshService.getInstance().sendMeshMessage(message)
    }

    /**
     * result is true after binding when no publication is needed, and after a publication status
     * whether it reports success or failure. It is false after provisioning or binding failure, or
     * when the 60 s timeout fires first.
     */
    interface PairDevCallback {
        fun onPairResult(mac: String, result: Boolean)
    }


    /**
     * 踢单个设备出网络
     */
    fun kickOut(device: NodeInfo, callback: (Int, String) -> Unit) {
        mKickOutCallback = callback
        MeshService.getInstance().sendMeshMessage(NodeResetMessage(device.meshAddress))
        mKickDirect = device.macAddress == MeshService.getInstance()?.curDeviceMac
        mKickOutDev = device
        if (!mKickDirect)
            mKickOutHandler.postDelayed({
                callback.invoke(2, "Kick out timeout!")
            }, 3 * 1000)
        else
            mKickOutHandler.postDelayed({
                callback.invoke(3, "Kick out timeout!")
            }, 30 * 1000)
    }


    /**
     * Cancels the kick-out timeout, removes the node from the service and the stored network,
     * saves, and reports code 1. If mKickOutDev is null, it returns after cancelling without
     * reporting anything.
     */
    private fun onKickOutFinish() {
        mKickOutHandler.removeCallbacksAndMessages(null)
        MeshService.getInstance().removeDevice(mKickOutDev?.meshAddress ?: return)
        BaseApplication.getInstance().mesh.removeDeviceByMeshAddress(mKickOutDev?.meshAddress ?: return)
        BaseApplication.getInstance().mesh.saveOrUpdate(BaseApplication.getInstance().baseContext)
        mKickOutCallback?.invoke(1, "KickOut Success!")
    }


    /**
     * Needs both mMesh and mParDev. It fills the node with the element count, device key, default
     * net key index and product codes, then stores and saves it before binding starts, so the node
     * is kept even if binding later fails. A UUID that PrivateDevice recognises supplies known
     * composition data and marks the node as default-bound. Binding uses the GATT bearer only, and
     * its outcome arrives as a bind success or fail event.
     */
    private fun onProvisionSuccess(event: ProvisioningEvent) {
        val netWork = mMesh ?: return
        val provisioningDevice = event.provisioningDevice
        val deviceBean = mParDev ?: return
        deviceBean.pid = deviceBean.pid
        deviceBean.state = NetworkingState.BINDING
        val node = deviceBean.nodeInfo
        val elementCount = provisioningDevice.deviceCapability.eleNum
        node.elementCnt = elementCount
        node.deviceKey = provisioningDevice.deviceKey
        node.netKeyIndexes.add(netWork.defaultNetKey.index)
        node.modelCode = deviceBean.productBean.modelCode
        node.pid = deviceBean.pid
        node.typeCode = deviceBean.productBean.classifyBean.typeCode
        netWork.insertDevice(node)
        netWork.increaseProvisionIndex(elementCount)
        netWork.saveOrUpdate(BaseApplication.getInstance().baseContext)
        var defBind = false
        provisioningDevice.deviceUUID?.run {
            val device: PrivateDevice? = PrivateDevice.filter(this)
            defBind = device != null
            if (device != null) {
                MeshLogger.d("private device")
                node.compositionData = CompositionData.from(device.cpsData)
            } else {
                MeshLogger.d("private device null")
            }
        }
        node.defaultBind = defBind
        val appKeyIndex: Int = netWork.defaultAppKeyIndex
        val bindingDevice = BindingDevice(node.meshAddress, node.deviceUUID, appKeyIndex)
        bindingDevice.isDefaultBound = defBind
        bindingDevice.bearer = BindingBearer.GattOnly
        val bindingParameters: BindingParameters = BindingParameters(bindingDevice)
        MeshService.getInstance().startBinding(bindingParameters)
    }

    /**
     * Marks the node bound and tries to configure time publication. If the publication message was
     * sent, it waits for the status with isPubSetting set; otherwise it ends pairing here with
     * BIND_SUCCESS, a save, a cancelled timeout and a true result.
     */
    private fun onKeyBindSuccess(event: BindingEvent) {
        val netWork = mMesh ?: return
        val bindingDevice = event.bindingDevice
        val deviceBean = mParDev ?: return
        deviceBean.nodeInfo.bound = true
        if (!bindingDevice.isDefaultBound) {
            //其他厂商的设备需要获取composition,默认绑定的不需要
            deviceBean.nodeInfo.compositionData = bindingDevice.compositionData
        }
        val result = setTimePublish(deviceBean)
        if (result) {
            deviceBean.state = NetworkingState.TIME_PUB_SETTING
            //开启pub状态监听
            isPubSetting = true
            MeshLogger.d("waiting for time publication status")
        } else {
            deviceBean.state = NetworkingState.BIND_SUCCESS
            netWork.saveOrUpdate(BaseApplication.getInstance().baseContext)
            mPairHandler.removeCallbacksAndMessages(null)
            mPairCallback?.onPairResult(deviceBean.bluetoothDevice.address, true)
        }
    }

    /**
     * 设置时间状态发布
     */
    private fun setTimePublish(networkingDevice: SearchDevBean): Boolean {
        val modelIdentifier: Int = MeshSigModel.LS_MODEL_ID.modelId
        val eleAdr: Int = networkingDevice.nodeInfo.getTargetEleAdr(modelIdentifier)
        return if (eleAdr != -1) {
            val modelPublication = ModelPublication.createDefault(
                eleAdr,
                0xFFFF,
                BaseApplication.getInstance().mesh.defaultAppKeyIndex,
                30000,
                modelIdentifier,
                true
            )
            val message = ModelPublicationSetMessage(
                networkingDevice.nodeInfo.meshAddress,
                modelPublication
            )
            MeshService.getInstance().sendMeshMessage(message)
        } else false
    }





    /**
     * 时间pub设置结果
     */
    private fun onTimePublishComplete(success: Boolean, desc: String) {
        if (!isPubSetting) return
        MeshLogger.d("pub set complete: $success -- $desc")
        isPubSetting = false
        val networkingDevice = mParDev ?: return
        if (success) {
            networkingDevice.state = NetworkingState.TIME_PUB_SET_SUCCESS
        } else {
            networkingDevice.state = NetworkingState.TIME_PUB_SET_FAIL
        }
        mMesh?.saveOrUpdate(BaseApplication.getInstance().baseContext)
        mPairHandler.removeCallbacksAndMessages(null)
        mPairCallback?.onPairResult(networkingDevice.bluetoothDevice.address, true)
    }


    /**
     * Pending group subscription changes, taken one at a time by groupSendNext.
     */
    private var mGroupQueue = LinkedList<SendGroup>()
    /**
     * Arguments are the node of the current item (or null), success, and finished. At the end of
     * the queue it gets (null, true, true); on the 30 s timeout it gets (null, false, true).
     */
    private var mGroupCallback: ((NodeInfo?, Boolean, Boolean) -> Unit)? = null
    /**
     * Item whose subscription status is awaited; performed reports its device.
     */
    private var mGroupCurrentSend: SendGroup? = null

    /**
     * opType is passed unchanged to the subscription set message together with the group address.
     */
    data class SendGroup(val opType: Int, val device: NodeInfo, val groupAdr: Int)



    /**
     * 群组操作
     */
    fun doGroupChange(list: List<SendGroup>, callback: (NodeInfo?, Boolean, Boolean) -> Unit) {
        mGroupQueue.clear()
        mGroupCallback = callback
        mGroupQueue.addAll(list)
        mGroupTimeOutHandler.postDelayed({
            mGroupCallback!!.invoke(null, false, true)
        }, 30 * 1000)
        groupSendNext()
    }

    private val mGroupTimeOutHandler = Handler(Looper.getMainLooper())

    //群组设置
    private fun groupSendData(sendGroup: MeshUtil.SendGroup) {
        val modelIdentifier: Int = MeshSigModel.LS_MODEL_ID.modelId
        val device = sendGroup.device
        val opType = sendGroup.opType
        val eleAdr: Int = device.getTargetEleAdr(modelIdentifier)
        val message: MeshMessage = ModelSubscriptionSetMessage.getSimple(
            device.meshAddress,
            opType,
            eleAdr,
            sendGroup.groupAdr,
            modelIdentifier,
            false
        )
        if (!MeshService.getInstance().sendMeshMessage(message)) {
            groupSendNext()
        }
    }

    //分组
    private fun groupSendNext() {
        // Polling and the completion callback run on the UI thread, whether this is triggered by
        // an event or by a failed send.
        ThreadUtils.runOnUiThread {
            val nextDev = mGroupQueue.poll()
            Log.e("performed group", "nextDev；$nextDev")
            if (nextDev != null) {
                mGroupCurrentSend = nextDev
                groupSendData(nextDev)
                return@runOnUiThread
            }
            mGroupTimeOutHandler.removeCallbacksAndMessages(null)
            mGroupCurrentSend = null
            mGroupCallback?.let {
                Log.e("mGroupCallback", "groupSendNext")
                it.invoke(null, true, true)
            }
        }
    }


    /**
     * 0xC000 is the first group address in Bluetooth Mesh. It returns that when there are no
     * groups, or the highest existing address plus one; for groups 0xC000 and 0xC003 it returns
     * 0xC004.
     */
    val nextGroupAddress: Int get() {
        var address = 0xc000
        val groups = BaseApplication.getInstance().mesh.groups
        if (groups.isEmpty()) return address
        address =
            groups.sortedWith(Comparator { o1: GroupInfo, o2: GroupInfo -> o1.address - o2.address }).last().address
        return address + 1
    }


    /**
     * Uses the index of the last scene in list order, not the largest index: scenes with indexes
     * 1, 2 and 5 in that order give 6, and an empty list gives 1.
     */
    fun getNextSceneIndex(): Int {
        val list =
            BaseApplication.getInstance().mesh.scenes
        return if (list.isEmpty()) {
            1
        } else list[list.size - 1].index + 1
    }

    /**
     * Clears the active network and idles the service; the context is not used and the event
     * listeners stay registered.
     */
    fun exitMesh(context: Context) {
        mMesh = null
        MeshService.getInstance()?.idle(true);
    }

    /**
     * 根据返回信息，更新状态
     */

    fun parseDevStatus(data: ByteArray, device: NodeInfo) {
        if (data.size < 7) return
        when (data[0].toUByte().toInt()) {
            0x10 -> {
                device.controlModel = ControlModel.CCT
                device.cct.lightness =
                    AppUtil.byte2Int(byteArrayOf(data[1], data[2]))
                device.cct.colorTemperature = data[3].uToInt()
                device.cct.gn = data[4].toInt().uToGN()
                device.cct.dimmerProfile = data[5].uToInt()
            }
            0x11 -> {
                device.controlModel = ControlModel.HSI
                device.hsi.hue = AppUtil.byte2Int(byteArrayOf(data[1], data[2]))
                device.hsi.sat = data[3].toInt().uToInt()
                device.hsi.int = AppUtil.byte2Int(byteArrayOf(data[4], data[5]))
            }
            0x12 -> {
                device.controlModel = ControlModel.RGBWT
                device.rgbwt.r = data[1].toInt().uToInt()
                device.rgbwt.g = data[2].toInt().uToInt()
                device.rgbwt.b = data[3].toInt().uToInt()
                device.rgbwt.w = data[4].toInt().uToInt()
                device.rgbwt.t = data[5].toInt().uToInt()
                device.rgbwt.lightness = data[6].uToInt()
                Log.e("parseRGB=${device.adr}", GsonUtils.toJson(device.rgbwt))
            }
            0x14 -> {
                device.controlModel = ControlModel.COLOEPAPER
                device.colorPaper.lightness =
                    AppUtil.byte2Int(byteArrayOf(data[1], data[2]))
                device.colorPaper.colorTemperature = data[3].uToInt()
                device.colorPaper.SPEC = data[4].uToInt()
            }
            0x15 -> {
                device.dmxSet.dmx = AppUtil.byte2Int(byteArrayOf(data[1], data[2]))
                device.dmxSet.model = data[3].uToInt()
                device.dmxSet.wdmx = data[4].uToInt()
            }
            0x16 -> {
                // For the fan, byte 1 equal to 1 means on.
                device.fan.onOff = (data[1] == 1.toByte())
                device.fan.level = data[2].uToInt()
            }
            // A report arriving within 2000 ms of the node's lastCtlTime is dropped, so values
            // just set locally are not overwritten by an older report.
            0x83 -> {
                if (System.currentTimeMillis() - device.lastCtlTime < 2000) {
                    return
                }
                // Here byte 1 equal to 0 means on; for example data[1] = 0 gives onOff true.
                val onOff = data[1] == 0.toByte()
                val stateChange = device.onOff != onOff
                device.onOff = onOff
                device.electric = data[2].uToInt()
                val oldLight = device.lightness
                val light = AppUtil.byte2Int(byteArrayOf(data[3], data[4]))
                device.lightness = light
                val lightChange = oldLight != light
                device.statusChange = true
                // A change only in the electric value sets statusChange but posts no event.
                if (stateChange || lightChange) {
                    BusProvider.getBus().post(DevStateChangeEvent(device))
                }
            }
            0x88 -> {
                if (System.currentTimeMillis() - device.lastCtlTime < 2000) {
                    return
                }
                val onOff = data[1] == 0.toByte()
                val stateChange = device.onOff != onOff
                device.onOff = onOff
                device.statusChange = true
                // Bytes 2 and 3 equal to 1 mean the effect player and the pixel effect player are
                // active.
                device.effectPlayer = data[2] == 1.toByte()
                device.pixelEffectPlayer = data[3] == 1.toByte()
                if (stateChange) {
                    BusProvider.getBus().post(DevStateChangeEvent(device))
                }
            }
            else -> {
                // An effect type can own several first-byte codes; the position of the code in
                // that list tells which parameter half the packet carries. A code matching no
                // effect may match a pixel type, and a code matching neither is ignored.
                val mode =
                    EffectType.values().find { it.codes.contains(data[0]) }
                if (mode == null) {
                    val pixelMode =
                        PixelType.values().find { it.codes.contains(data[0]) }
                    if (pixelMode != null) {
                        device.controlModel = ControlModel.PixelEF
                        device.pixelType = pixelMode
                    }
                    return
                } else {
                    val modeIndex = mode.codes.indexOf(data[0])
                    device.controlModel = ControlModel.EFFECT
                    device.effectType = mode

                    // Parameters are kept per effect key and created on first use, so packets that
                    // carry different halves update the same object.
                    val effectParam = device.effectMapList[mode.key] ?: EffectParams()
                    device.effectMapList[mode.key] = effectParam
                    when (mode) {
                        EffectType.Party, EffectType.ColorChase -> {
                            effectParam.lightness =
                                AppUtil.byte2Int(byteArrayOf(data[1], data[2]))
                            effectParam.speed = data[3].uToInt()
                            effectParam.sat = data[4].uToInt()
                        }
                        EffectType.ClubLight -> {
                            effectParam.lightness =
                                AppUtil.byte2Int(
                                    byteArrayOf(
                                        data[1],
                                        data[2]
                                    )
                                )
                            effectParam.speed = data[3].uToInt()
                            effectParam.colorCount = data[4].byte2ColorCount()
                            effectParam.sat = data[5].uToInt()
                        }
                        EffectType.CopCar -> {
                            effectParam.lightness =
                                AppUtil.byte2Int(
                                    byteArrayOf(
                                        data[1],
                                        data[2]
                                    )
                                )
                            effectParam.speed = data[3].uToInt()
                            effectParam.colorCount = data[4].byte2ColorCount()
                            effectParam.longPulseCount = data[5].uToInt()
                        }
                        EffectType.CCTSweep -> {
                            effectParam.lightness =
                                AppUtil.byte2Int(
                                    byteArrayOf(
                                        data[1],
                                        data[2]
                                    )
                                )
                            effectParam.speed = data[3].uToInt()
                            effectParam.min = data[4].uToInt()
                            effectParam.max = data[5].uToInt()
                        }
                        EffectType.Paparazzi -> {
                            // Index 0 carries lightness, speed and CCT with gn; any other index
                            // carries the flash settings.
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                                effectParam.colorTemperature = data[4].uToInt()
                                effectParam.gn = data[5].toInt().uToGN()
                            } else {
                                effectParam.flashType = data[1].uToInt()
                                effectParam.pulseRate = data[2].uToInt()
                                effectParam.longPulseCount = data[3].uToInt()
                                effectParam.phase = data[4].uToInt()
                            }
                        }
                        EffectType.FaultLight -> {
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                                effectParam.pulseRate = data[5].uToInt()
                            } else {
                                effectParam.model = data[1].uToInt()
                                // Model 0 carries colour temperature and gn; any other model
                                // carries a two-byte hue and saturation.
                                if (effectParam.model == 0) {
                                    effectParam.colorTemperature = data[2].uToInt()
                                    effectParam.gn = data[3].toInt().uToGN()
                                } else {
                                    effectParam.hue =
                                        AppUtil.byte2Int(byteArrayOf(data[2], data[3]))
                                    effectParam.sat = data[4].uToInt()
                                }
                            }
                        }
                        EffectType.Twinkle, EffectType.Breathing, EffectType.Explosion, EffectType.Pulsing -> {
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                            } else {
                                effectParam.model = data[1].uToInt()
                                if (effectParam.model == 0) {
                                    effectParam.colorTemperature = data[2].uToInt()
                                    effectParam.gn = data[3].toInt().uToGN()
                                } else {
                                    effectParam.hue =
                                        AppUtil.byte2Int(byteArrayOf(data[2], data[3]))
                                    effectParam.sat = data[4].toInt().uToInt()
                                }

                            }
                        }
                        EffectType.Fluorescent -> {
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                            } else {
                                effectParam.model = data[1].uToInt()
                                if (effectParam.model == 0) {
                                    effectParam.colorTemperature = data[2].uToInt()
                                    effectParam.gn = data[3].toInt().uToGN()
                                } else {
                                    effectParam.hue =
                                        AppUtil.byte2Int(byteArrayOf(data[2], data[3]))
                                    effectParam.sat = data[4].toInt().uToInt()
                                }
                            }
                        }
                        EffectType.Fireworks -> {
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                            } else {
                                effectParam.model = data[1].uToInt()
                                if (effectParam.model == 0) {
                                    effectParam.colorTemperature = data[2].uToInt()
                                    effectParam.gn = data[3].toInt().uToGN()
                                } else {
                                    // In the non-CCT model, Fireworks carries only saturation, in
                                    // byte 2.
                                    effectParam.sat = data[2].toInt().uToInt()
                                }
                            }
                        }
                        EffectType.FxFire, EffectType.Candle, EffectType.SOS, EffectType.TV -> {
                            effectParam.lightness =
                                AppUtil.byte2Int(
                                    byteArrayOf(
                                        data[1],
                                        data[2]
                                    )
                                )
                            effectParam.speed = data[3].uToInt()
                            effectParam.cctType = data[4].uToInt()
                        }
                        EffectType.Lightning -> {
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                                effectParam.colorTemperature = data[4].uToInt()
                                effectParam.gn = data[5].toInt().uToGN()
                            } else {
                                effectParam.longPulseCount = data[1].uToInt()
                                effectParam.shortPulseMode = data[2].uToInt()
                                effectParam.shortPulseCount = data[3].uToInt()
                            }
                        }
                        EffectType.Welding -> {
                            if (modeIndex == 0) {
                                effectParam.lightness =
                                    AppUtil.byte2Int(
                                        byteArrayOf(
                                            data[1],
                                            data[2]
                                        )
                                    )
                                effectParam.speed = data[3].uToInt()
                            } else {
                                effectParam.model = data[1].uToInt()
                                if (effectParam.model == 0) {
                                    effectParam.colorTemperature = data[2].uToInt()
                                    effectParam.gn = data[3].toInt().uToGN()
                                } else {
                                    effectParam.hue =
                                        AppUtil.byte2Int(byteArrayOf(data[2], data[3]))
                                    effectParam.sat = data[4].toInt().uToInt()
                                }
                                // Welding's second half sets min from byte 5 whichever model byte
                                // 4 belongs to.
                                effectParam.min = data[5].toInt().uToInt()
                            }
                        }
                        else -> {}
                    }
                    Log.e("parseDevStatus：", "effectParam=${GsonUtils.toJson(effectParam)}")
                }
            }
        }
    }







    //获取所有设备状态
    fun startGetStatus() {
        Log.e("executeGetStatus", "---startGetStatus ")
        val list = ArrayList<NodeInfo>()
        BaseApplication.getInstance().mesh.devices.sortedWith(kotlin.Comparator { o1, o2 ->
            if (o1.isOnline && !o2.isOnline) {
                return@Comparator 1
            } else if (!o1.isOnline && o2.isOnline) {
                return@Comparator -1
            } else {
                return@Comparator 0
            }
        }).forEach {
            list.add(it)
        }
        mStartRefreshTime = System.currentTimeMillis()
        mRefreshStatus = true
        mReRefreshStatusCount = 0
        executeGetStatus(list)
    }

    //停止更新设备状态
    fun stopGetStatus() {
        mRefreshStatus = false
        mGetStatusDisposable?.dispose()
    }

    @Synchronized
    fun devStateChange(device: NodeInfo) {
    }

    /**
     * Counts the round and cancels the previous step. With the service missing or offline, it
     * posts the count and stops without rescheduling. Otherwise zip pairs each node with an
     * interval tick, so queries go out about 10 ms after start and then every 100 ms, for example
     * at 10, 110 and 210 ms for three nodes. The zip function, and so each query, runs off the
     * main thread; completion is handled on the main thread.
     */
    private fun executeGetStatus(list: List<NodeInfo>) {
        mReRefreshStatusCount++
        Log.e("executeGetStatus", "---executeGetStatus ${list.size}")
        mGetStatusDisposable?.dispose()
        if (MeshService.getInstance() == null || !MeshService.getInstance().onlineStatus) {
            BusProvider.getBus().post(GetStatusTimesEvent(mReRefreshStatusCount))
            return
        }
        if (!mRefreshStatus) return
        val observable = Observable.fromIterable(list)
        val interval = Observable.interval(10, 100, TimeUnit.MILLISECONDS)
        Observable.zip(observable, interval, BiFunction{ node: NodeInfo, tick: Long ->
            getDevStatus(node)
            tick
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(time: Long) {
                }

                // 500 ms after the last query, it checks every stored device for a reply since the
                // cycle started. If all replied, a new cycle starts in 2 s. The rounds after the
                // first re-query only the silent nodes; when the count has passed 3 (the first
                // round plus three retries), the silent nodes are marked offline, DevOfflineEvent
                // is posted if any of them had been online, and a new cycle starts in 2 s.
                override fun onComplete() {
                    Log.e("executeGetStatus", "---onComplete")
                    BusProvider.getBus().post(GetStatusTimesEvent(mReRefreshStatusCount))
                    mGetStatusDisposable?.dispose()
                    if (!mRefreshStatus) return
                    mGetStatusDisposable = Observable.just(0).delay(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            val offLines = BaseApplication.getInstance().mesh.devices.filter {
                                return@filter it.lastNotifyTime < mStartRefreshTime
                        }
                            Log.e("executeGetStatus", "---offLines ${offLines.size}")
                        if (offLines.isEmpty()) {
                            mGetStatusDisposable?.dispose()
                            if (!mRefreshStatus) return@subscribe
                            mGetStatusDisposable =  Observable.just(0).delay(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    startGetStatus()
                                }
                        } else {
                            if (mReRefreshStatusCount > 3) {
                                Log.e("executeGetStatus", "---设备离线数量${offLines.size}")
                                var offlineCount = 0
                                offLines.forEach {
                                    if (it.isOnline) offlineCount++
                                    it.isOnline = false
                                }
                                if (offlineCount > 0)
                                    BusProvider.getBus().post(DevOfflineEvent())
                                if (!mRefreshStatus) return@subscribe
                                mGetStatusDisposable =  Observable.just(0).delay(2, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe {
                                        startGetStatus()
                                    }
                            } else {
                                Log.e("executeGetStatus", "---当前有${offLines.size}未收到反馈")
                                executeGetStatus(offLines)
                            }

                        }
                    }
                }

                // Stores the stream's disposable so that executeGetStatus and stopGetStatus can
                // cancel it.
                override fun onSubscribe(d: Disposable) {
                   mGetStatusDisposable = d
                }


                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * 获取当前状态
     */
    private fun getDevStatus(dev: NodeInfo?) {
        val data = ByteArray(8)
        data[0] = 0
        if (dev == null) return
        sendCMD(dev, data)
        Log.e("executeGetStatus", "getDevStatus:${dev.macAddress}")
    }


    data class DevStatus(val node: NodeInfo) {
        @Deprecated("--去掉--")
        var isResponse: Boolean = false
        var requestCount = 0
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every field above
     * is set before initEvent registers this instance. It runs once, when the lazy instance is
     * first read.
     */
    init {
        MeshService.getInstance().init(BaseApplication.getInstance().baseContext, BaseApplication.getInstance())
        MeshService.getInstance().checkBluetoothState()
        MeshService.getInstance().resetDELState(true)
        initEvent()
    }

    companion object {

        /**
         * Suffix of the preference key "<account>_work_spaces" that holds the workspace list.
         */
        private const val WORK_SPACE_KEY = "work_spaces"

        /**
         * Built on first access under a lock, so concurrent first calls share one instance.
         */
        val instance: MeshUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MeshUtil()
        }
    }
}
