/*
 * Runs the mesh device screen, which switches between a Bluetooth scan list for adding new nodes
 * and the list of devices already in the mesh, with the group and scene list under it. Telink scan
 * events arrive in performed, are filtered by vendor id and known product, and fill mSearchList.
 * The connect button, or the search popup, queues the chosen beans in mPairDevList, and pairDev
 * pairs them one at a time, each result callback starting the next. When the queue is empty, the
 * device list is rebuilt and status polling resumes. Group, scene and rename edits go through
 * MeshUtil or the presenter and are saved with mesh.saveOrUpdate. Status polling is gated by
 * mIsShow, mIsHidden and the mesh online state, and is paused around the fan, DMX and lightness
 * popups.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.interfaces.XPopupCallback
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.devicesBySort
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.entity.SceneNoteBean
import com.teltavo.mesh.lishuai.entity.SearchDevBean
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.entity.event.DevOfflineEvent
import com.teltavo.mesh.lishuai.entity.event.DeviceStatusEvent
import com.teltavo.mesh.lishuai.entity.event.MeshStateEvent
import com.teltavo.mesh.lishuai.entity.mesh.NetworkingState
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.groupBySort
import com.teltavo.mesh.lishuai.model.ProductUtil
import com.teltavo.mesh.lishuai.mvp.i.IDevList
import com.teltavo.mesh.lishuai.mvp.p.DevListPresenter
import com.teltavo.mesh.lishuai.ui.page.adapter.DeviceAdapter
import com.teltavo.mesh.lishuai.ui.page.adapter.GroupSceneAdapter
import com.teltavo.mesh.lishuai.ui.page.adapter.SearchDevAdapter
import com.teltavo.mesh.lishuai.ui.page.ota.OtaActivity
import com.teltavo.mesh.lishuai.ui.popup.PopupAddDev
import com.teltavo.mesh.lishuai.ui.popup.PopupDevMoreDev
import com.teltavo.mesh.lishuai.ui.popup.PopupDmxSetDev
import com.teltavo.mesh.lishuai.ui.popup.PopupFanSetDev
import com.teltavo.mesh.lishuai.ui.popup.PopupGroupDevsEdit
import com.teltavo.mesh.lishuai.ui.popup.PopupGroupMore
import com.teltavo.mesh.lishuai.ui.popup.PopupLightness
import com.teltavo.mesh.lishuai.ui.popup.PopupMenu
import com.teltavo.mesh.lishuai.ui.popup.PopupSearchDev
import com.teltavo.mesh.lishuai.ui.widget.LightView
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.ToastUtil
import com.squareup.otto.Subscribe
import com.telink.ble.mesh.core.MeshUtils
import com.telink.ble.mesh.core.ble.MeshScanRecord
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.ScanEvent
import com.telink.ble.mesh.util.MeshLogger
import io.reactivex.disposables.Disposable
import java.nio.ByteOrder
import java.util.LinkedList
import kotlin.jvm.internal.Ref

class DevListFragment: BaseMeshFragment<IDevList, DevListPresenter>(), IDevList {

    /**
     * Adapter for the scan results; it is bound to mSearchList once in initLayoutAfter, so
     * clearing or adding to mSearchList changes what it shows after a notify.
     */
    private val mSearchAdapter: SearchDevAdapter = SearchDevAdapter()
    /**
     * Internal so the group, scene and delete callback objects that receive this fragment can
     * refresh the device rows and read checkList.
     */
    internal val mDevAdapter: DeviceAdapter = DeviceAdapter()
    /**
     * Holds groupList, whose first entry is the synthetic ALL group, followed by the mesh's sorted
     * groups.
     */
    internal val mGroupSceneAdapter:GroupSceneAdapter by lazy { GroupSceneAdapter() }

    //扫描到的设备列表
    private val mSearchList:MutableList<SearchDevBean> = mutableListOf()
    private var mViewState:Int = 0//0 显示扫描到的设备列表，1 显示添加的设备列表

    //是否正在扫描
    private var mIsScanning:Boolean = false

    /**
     * Select-all toggle state for the scan list; changeToSearchList resets it to false every time
     * that view is entered.
     */
    private var mSelAll = false

    /**
     * Each popup is created lazily on first use and then reused, so every setCallback or setData
     * call replaces whatever the previous opening installed.
     */
    private val mPopSearchDev:PopupSearchDev by lazy { PopupSearchDev(mContext()) }
    private val mPopMore:PopupDevMoreDev by lazy {PopupDevMoreDev(mContext())}
    private val mPopFan:PopupFanSetDev by lazy {PopupFanSetDev(mContext())}
    private val mPopDMX:PopupDmxSetDev by lazy {PopupDmxSetDev(mContext())}
    private val mPopGroup:PopupGroupMore by lazy {PopupGroupMore(mContext())}
    private val mPopLightness:PopupLightness by lazy {PopupLightness(mContext())}
    internal val mPopGroupDev:PopupGroupDevsEdit by lazy {PopupGroupDevsEdit(mContext())}
    private val mPopAddDev:PopupAddDev by lazy { PopupAddDev(mContext()) }

    //要配网的设备列表，和当前正在配网的设备索引
    private val mPairDevList:LinkedList<SearchDevBean> = LinkedList()
    /**
     * Bean whose pairing is in flight; a pair result only advances the queue when its MAC equals
     * this bean's Bluetooth address.
     */
    private var mCurrentPairDev:SearchDevBean?=null
    /**
     * Total number of beans queued when pairing started, used only for the "Paring(i/n)" progress
     * text.
     */
    private var mPairCount = 0
    /**
     * One-based position shown in the progress text; it starts at 1 and is incremented on every
     * pair result.
     */
    private var mPairIndex = 0

    /**
     * Set when a device is pinned to the top; it is internal so code outside this class can read
     * when the list was last re-sorted.
     */
    internal var mLastRefreshListTime:Long = 0

    // last scan time
    private var mLastScanTime: Long = 0

    /**
     * Disposed in every stop path, in startGetStatus and in onDestroy; the null-safe call makes
     * this a no-op while it is still null.
     */
    private var mGetStatusDisposable: Disposable?=null
    /**
     * Main-thread handler that holds the 5-second progress timeout posted by startGetFanDmxStatus;
     * onChangeProduct clears it when the matching status arrives.
     */
    private var mGetStatusHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Mirrors onHiddenChanged; with mIsShow it decides in startGetStatus whether polling may
     * start.
     */
    private var mIsHidden = false
    /**
     * True between onResume and onPause; polling is started only while this is true.
     */
    private var mIsShow = false

    override fun initPresenter(): DevListPresenter {
        return DevListPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_dev_list
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        //蓝牙扫描回调
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND",this)
        // All three scan event types route to performed; they are removed in onDestroy.
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT",this)
        BaseApplication.getInstance().addEventListener("com.telink.ble.mesh.EVENT_TYPE_SCAN_FAIL",this)

        // The menu icon closes the hosting activity instead of opening showMenuPopup.
        requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener{
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.btnMyScene).setOnClickListener {
            toMyScene()
        }

        mIsScanning = false
        // The title is the current mesh's name, read once when the layout is set up.
        requireView().findViewById<TextView>(R.id.tvTitle).setText(BaseApplication.getInstance().mesh.name)

        requireView().findViewById<RecyclerView>(R.id.rvDev).setAdapter(mDevAdapter)
        // Only views registered here reach the child-click listener below.
        mDevAdapter.addChildClickViewIds(R.id.ivSwitch,R.id.ivCheck,R.id.ivMore,R.id.ivControl)
        if (BaseApplication.getInstance().mesh.isOwner == false){//不是管理员不能创建组
            requireView().findViewById<TextView>(R.id.btnConnect).setVisibility(View.GONE)
        }
        // Device rows: ivSwitch sends on/off with value 1 and starts the LightView's find
        // animation; ivCheck toggles selection; ivMore opens the per-device menu; ivControl hands
        // the device to the control page.
        mDevAdapter.setOnItemChildClickListener { adapter, view, position ->
            val device = mDevAdapter.getItem(position)
            when (view.id) {
                R.id.ivSwitch -> {
                    mPresenter.sendOnOff(device, 1)
                    if (view is LightView) {
                        view.startFind()
                    }
                }
                R.id.ivCheck -> {
                    // Selection toggles by membership: a device already in checkList is removed
                    // even when offline, but an offline device is never added.
                    val find = mDevAdapter.checkList.find { item -> item == device }
                    if (find != null) {
                        mDevAdapter.checkList.remove(device)
                    } else {
                        if (device.isOnline) {
                            mDevAdapter.checkList.add(device)
                        }
                    }
                    mDevAdapter.notifyItemChanged(position)
                    // Create-group and create-scene are enabled exactly when at least one device
                    // is selected.
                    requireView().findViewById<TextView>(R.id.btnConnect).isEnabled = mDevAdapter.checkList.isNotEmpty()
                    requireView().findViewById<TextView>(R.id.btnCreateScene).isEnabled = mDevAdapter.checkList.isNotEmpty()
                }
                R.id.ivMore -> showMorePopup(device)
                R.id.ivControl -> {
                    if (!device.isOnline) {
                        ToastUtil.showShort(R.string.device_offline)
                        return@setOnItemChildClickListener
                    }
                    // The control page reads its target and product from BaseApplication, so both
                    // must be set before changeToControl is called.
                    BaseApplication.getInstance().control = device
                    BaseApplication.getInstance().mControlProduct = device.product
                    if (activity is MainActivity) {
                        (activity as MainActivity).changeToControl(false)
                    }
                }
            }
        }

        // mSearchList itself becomes the adapter's data, which is why performed can append to the
        // list and then only notify.
        requireView().findViewById<RecyclerView>(R.id.rvSearch).setAdapter(mSearchAdapter)
        mSearchAdapter.setNewInstance(mSearchList)
        //无添加的灯，默认显示扫描的列表
        if (BaseApplication.getInstance().mesh.devices.isEmpty()) {
            // With no devices in the mesh yet, the screen opens on the scan list, and
            // changeToSearchList also starts a scan.
            changeToSearchList()
        }else{
            changeToDevList()
        }

        //场景列表
        requireView().findViewById<RecyclerView>(R.id.rvScene).setAdapter(mGroupSceneAdapter)
        //给列表底部设置占位，避免遮挡
        val footerView = LayoutInflater.from(mContext())
            .inflate(R.layout.layout_placeholder_footer, null)
        // The footer is added before setNewInstance so the last real row is not hidden behind the
        // bottom bar.
        mGroupSceneAdapter.addFooterView(footerView)
        mGroupSceneAdapter.setNewInstance(groupList)
        mGroupSceneAdapter.addChildClickViewIds(R.id.ivSwitch,R.id.ivCheck,R.id.ivMore,R.id.ivControl,R.id.ivExpand)
        // Group rows reuse the device-row ids: ivCheck opens the lightness popup instead of
        // selecting, and ivExpand opens the member editor.
        mGroupSceneAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = mGroupSceneAdapter.getItem(position)
            when(view.id){
                R.id.ivSwitch -> {
                    mPresenter.sendOnOff(data, 1)
                    if (view is LightView) {
                        view.startFind()
                    }
                }
                R.id.ivCheck->{
                    showPopupLightness(data)
                }
                R.id.ivMore->{
                    showGroupMorePopup(data)
                }
                R.id.ivControl->{
                    // All devices in a group must share one product key to be controlled together.
                    // For keys A, A, B, the loop stops at the third device with a toast. An empty
                    // group leaves product null and still opens the control page.
                    var product:ProductBean?=null
                    for (item in data.getDevices()) {
                        if (product!=null){
                            if (item.product?.key!=product.key){
                                ToastUtil.showShort(mContext().getString(R.string.hint_group_device_different))
                                return@setOnItemChildClickListener
                            }
                        }
                        product = item.product
                    }
                    BaseApplication.getInstance().control = data
                    BaseApplication.getInstance().mControlProduct = product
                    if (activity is MainActivity) {
                        (activity as MainActivity).changeToControl(false)
                    }
                }
                R.id.ivExpand->{
                    showGroupDevEditPopup(data)
                }
            }
        }

        //连接按钮
        requireView().findViewById<TextView>(R.id.btnConnect).setOnClickListener{
            // In scan view the button starts pairing the checked beans; in device view it creates
            // a group from the checked devices.
            if (mViewState == 0) {//配网
                //添加要配网的设备
                mPairDevList.clear()
                // Only beans with check set are queued, in list order; poll() then takes the first
                // and the rest wait for each pair result.
                mPairDevList.addAll(mSearchAdapter.data.filter { it.check })
                mPairCount = mPairDevList.size

                // For three checked beans, mPairCount is 3 and mPairIndex is 1, so the first
                // progress reads "Paring(1/3)".
                mPairIndex = 1
                //遍历配网
                mCurrentPairDev = mPairDevList.poll()
                // If nothing was checked, poll() returns null and no pairing or progress starts.
                mCurrentPairDev?.let {
                    showProgress("Paring($mPairIndex/$mPairCount)")
                    pairDev(it)
                }
            }else{//单击创建组
                val checkList = mDevAdapter.checkList
                if (checkList.isEmpty()) {
                    showToast("Empty")
                } else {
                    // Each checked device gets one SendGroup with opcode 0 and the new group's
                    // address; removal lists elsewhere in this file use 1.
                    val list = ArrayList<MeshUtil.SendGroup>()
                    val newGroup = GroupInfo()
                    newGroup.isScene = false
                    // The address is reserved before the name dialog, so cancelling the dialog
                    // leaves the group unsent.
                    newGroup.address = MeshUtil.instance.nextGroupAddress
                    // The default name counts existing mesh groups, scenes included; with 2 groups
                    // it proposes "Group 3", and the dialog text then replaces it.
                    newGroup.name = "Group ${BaseApplication.getInstance().mesh.groups.size + 1}"
                    for (item in checkList) {
                        list.add(MeshUtil.SendGroup(0, item, newGroup.address))
                    }
                    XPopup.Builder(mContext())
                        .asInputConfirm(getString(R.string.create_group),"",{ text->
                            newGroup.name = text
                            showProgress(getString(R.string.hint_create_group) +"(0/${checkList.size})")

                            // doCount and nodes are shared with CreateGroupChangeCallback, which
                            // takes the node list, the selection and the new group and carries on
                            // from MeshUtil's group-change results.
                            val doCount = Ref.IntRef()
                            val nodes = ArrayList<NodeInfo>()
                            MeshUtil.instance.doGroupChange(list, CreateGroupChangeCallback(doCount, this@DevListFragment,nodes,checkList,newGroup))
                        })
                        .show()
                }
            }
        }

        //全选按钮
        requireView().findViewById<TextView>(R.id.btnSelAll).setOnClickListener{
            // Toggling sets check on every scan bean and relabels the button; with an empty scan
            // list, connect stays disabled after selecting all.
            mSelAll = !mSelAll
            requireView().findViewById<TextView>(R.id.btnSelAll).text = if (mSelAll) getString(R.string.deselect_all) else getString(R.string.check_all)
            //修改数据并刷新列表
            mSearchAdapter.data.forEach {
                it.check = mSelAll
            }
            mSearchAdapter.notifyDataSetChanged()

            //更新配网按钮状态
            val btn = requireView().findViewById<TextView>(R.id.btnConnect)
            val checked  = mSearchAdapter.data.find{ it.check }
            btn.setEnabled(checked!=null)
        }

        //创建场景按钮
        requireView().findViewById<TextView>(R.id.btnCreateScene).setOnClickListener{
            // The default scene name and the scene's index both come from getNextSceneIndex(),
            // which is called once for the hint and again on confirm.
            val sceneNotes = mDevAdapter.checkList
            if (sceneNotes.isEmpty()) {
                showToast("Empty")
            } else {
                XPopup.Builder(mContext())
                    .asInputConfirm(getString(R.string.save_scene), "",
                        "Quickshots${MeshUtil.instance.getNextSceneIndex()}", "") { text ->
                        val scene = LSSceneBean(MeshUtil.instance.getNextSceneIndex(), 0)
                        scene.name = text
                        createScene(sceneNotes, scene)
                    }
                    .show()
            }
        }

    }

    /**
     * Captures each selected node's address, control model, effect type and current status as
     * scene notes, then saves the scene through the presenter. Only on the success callback is the
     * scene added to the mesh and persisted, the selection cleared and the scene page opened.
     */
    private fun createScene(sceneNotes: List<NodeInfo>, scene: LSSceneBean) {
        val notes = java.util.ArrayList<SceneNoteBean>()
        sceneNotes.forEach { dev ->
            val note = SceneNoteBean(dev.adr)
            note.controlModel = dev.controlModel
            note.effectType = dev.effectType
            note.setStatus(dev.getStatus())
            notes.add(note)
        }
        // An empty selection ends here with no progress dialog shown.
        if (notes.isEmpty()) return

        // Clearing first ensures the scene holds only the notes of this selection.
        scene.notes.clear()
        scene.notes.addAll(notes)
        showProgress("loading...")
        mPresenter.saveScene(scene) {
            hintProgress()
            // The scene joins mesh.scenes only after the presenter reports the save done, then it
            // is stored locally and pushed with updateMeshInfo.
            BaseApplication.getInstance().mesh.scenes.add(scene)
            BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
            mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)

            // Clearing the selection is why both action buttons are disabled in the next lines.
            mDevAdapter.checkList.clear()
            mDevAdapter.notifyDataSetChanged()

            requireView().findViewById<TextView>(R.id.btnConnect).isEnabled = false
            requireView().findViewById<TextView>(R.id.btnCreateScene).isEnabled = false

            toMyScene()
        }
    }

    //显示配网界面，列表界面
    internal fun changeToSearchList(){
        // State 0 makes btnConnect the pairing button and shows only the scan list.
        mViewState = 0
        requireView().findViewById<TextView>(R.id.tvLabel).text = getString(R.string.search_list)
        requireView().findViewById<TextView>(R.id.btnConnect).text = getString(R.string.connect)
        requireView().findViewById<TextView>(R.id.btnSelAll).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLabelScene).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btnMyScene).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvScene).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvDev).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvSearch).visibility = View.VISIBLE
        // The item-click listener is installed on every entry into this view; a tap flips one
        // bean's check and re-evaluates whether any bean is checked.
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            mSearchAdapter.getItem(position).check = !mSearchAdapter.getItem(position).check
            mSearchAdapter.notifyItemChanged(position)

            //更新配网按钮状态
            val btn = requireView().findViewById<TextView>(R.id.btnConnect)
            val checked  = mSearchAdapter.data.find{ it.check }
            btn.setEnabled(checked!=null)
        }
        mSelAll = false
        requireView().findViewById<TextView>(R.id.btnSelAll).text = if (mSelAll) getString(R.string.deselect_all) else getString(R.string.check_all)
        // Entering this view always starts a fresh scan, which clears earlier results.
        scan()
    }

    //显示添加过的设备列表
    private fun changeToDevList(){
        // State 1 turns btnConnect into the create-group button, which starts disabled until a
        // device is checked.
        mViewState = 1
        requireView().findViewById<TextView>(R.id.btnSelAll).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvSearch).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btnMyScene).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvLabel).text = getString(R.string.device_list)
        requireView().findViewById<TextView>(R.id.btnConnect).text = getString(R.string.create_group)
        requireView().findViewById<TextView>(R.id.btnConnect).isEnabled = false
        requireView().findViewById<TextView>(R.id.btnCreateScene).isEnabled = false
        requireView().findViewById<TextView>(R.id.tvLabelScene).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvScene).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvDev).visibility = View.VISIBLE

        // The adapter gets a freshly sorted device list from the mesh, and changeCount updates the
        // counters from it.
        mDevAdapter.setNewInstance(devicesBySort(BaseApplication.getInstance().mesh))
        changeCount()
    }

    //逐个配网，完成后配下一个
    private fun pairDev(devBean: SearchDevBean){
        // Pairs one bean through MeshUtil; the callback either pairs the next queued bean or, when
        // the queue is empty, ends the batch by resuming polling and auto-connect and refreshing
        // the list. A failed result only shows a toast; the queue still moves on.
        showProgress("Paring($mPairIndex/$mPairCount)")

        MeshUtil.instance.pairDev(devBean,object :MeshUtil.PairDevCallback{
            override fun onPairResult(mac: String, result: Boolean) {
                LogUtils.e("onPariResult",mac + "  " + result)
                if (!result){
                    showToast("入网失败："+mac)
                }

                // With a batch of 3, the index goes 1, 2, 3 and reaches 4 after the last result,
                // when poll() returns null.
                mPairIndex += 1
                // The queue advances only when the result belongs to the bean in flight; results
                // for other MACs still bump the index and call updateMeshInfo.
                if (mCurrentPairDev?.bluetoothDevice?.address == mac) {
                    mCurrentPairDev = mPairDevList.poll()
                    if (mCurrentPairDev == null) {
                        hintProgress()

                        //启动轮询
                        startGetStatus(100)
                        // Polling and auto-connect resume only after the whole batch, not after
                        // each device.
                        MeshUtil.instance.autoConnect(true)

                        //刷新已添加的设备列表
                        if(requireView().findViewById<RecyclerView>(R.id.rvDev).visibility != View.VISIBLE){
                            // Switching views also reloads the sorted device list, so the else
                            // branch is only needed when the device list is already visible.
                            changeToDevList()
                        }else{
                            mDevAdapter.setNewInstance(devicesBySort(BaseApplication.getInstance().mesh))
                            mDevAdapter.notifyDataSetChanged()
                            changeCount()
                        }
                    } else {
                        showProgress("Paring($mPairIndex/$mPairCount)")
                        // This branch has just polled mCurrentPairDev and found it non-null, so
                        // the assertion holds.
                        pairDev(mCurrentPairDev!!)
                    }
                }

                // The mesh info is pushed after every result, success or failure.
                mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
            }
        })
        // Runs right after pairing is requested, before any result, so the counters show the
        // current adapter contents.
        changeCount()
    }

    /**
     * 扫描设备
     */
    fun scan(){
        // The old results are cleared from both the list and the search popup before the new scan,
        // so performed's duplicate check only sees this scan's beans.
        mLastScanTime = System.currentTimeMillis()
        mSearchList.clear()
        mSearchAdapter.notifyDataSetChanged()
        mPopSearchDev.clear()

        // Scanning needs the Bluetooth permission group; if it is not yet granted, it is requested
        // and the scan runs only when all of it is granted.
        if (XXPermissions.isGranted(mContext(), Permission.Group.BLUETOOTH)) {
            // The flag is set just before MeshUtil.scan; the timeout and fail events clear it.
            mIsScanning = true
            //startScan
            MeshUtil.instance.scan(null)
        } else {
            XXPermissions.with(this)
                .permission(Permission.Group.BLUETOOTH)
                .request { permissions, all ->
                    if (all) {
                        mIsScanning = true
                        //startScan
                        MeshUtil.instance.scan(null)
                    }
                }
        }
    }

    private fun toMyScene() {
        // With no fragment manager, nothing happens.
        fragmentManager?.let {
            val transaction = it.beginTransaction()
            val mySceneFragment = MySceneFragment()
            transaction.replace(R.id.flContent, mySceneFragment)
            transaction.addToBackStack(DevFragment::class.simpleName)
            // commitAllowingStateLoss lets the replace go through even after the host's state has
            // been saved, where commit would throw.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Highlights the chosen group row through selGroup and opens the lightness popup for it;
     * LightnessChangeCallback gets the group and this fragment.
     */
    private fun showPopupLightness(group: GroupInfo) {
        mGroupSceneAdapter.selGroup = group
        mGroupSceneAdapter.notifyDataSetChanged()

        mPopLightness.setData(group)
        mPopLightness.setCallback(LightnessChangeCallback(group, this))

        // Status polling is stopped while the popup is showing and restarted on dismiss.
        XPopup.Builder(mContext())
            .setPopupCallback(object:XPopupCallback {
                override fun onShow() {
                    //停止定时获取状态
                    MeshUtil.instance.stopGetStatus()
                }
                // Clearing selGroup removes the row highlight that showPopupLightness set.
                override fun onDismiss() {
                    mGroupSceneAdapter.selGroup = null
                    mGroupSceneAdapter.notifyDataSetChanged()
                    //开启定时读取状态
                    MeshUtil.instance.startGetStatus()
                }
                override fun beforeShow() {
                }
                override fun onBackPressed(): Boolean {
                    return true
                }
                override fun onCreated() {
                }
            })
            .asCustom(mPopLightness)
            .show()
    }

    /**
     * Builds the per-device menu; the callback closes over this device, and since mPopMore is
     * reused, each opening replaces the previous callback.
     */
    private fun showMorePopup(device: NodeInfo) {
        mPopMore.setCallback { _, item ->
            when (item) {
                PopupDevMoreDev.Option.Rename -> {
                    XPopup.Builder(mContext())
                        .asInputConfirm(getString(R.string.rename), "", device.showName(),{ text ->
                            device.deviceName = text
                            // The row is refreshed only if the device is still in the adapter's
                            // data; the rename is pushed and saved either way.
                            val position = mDevAdapter.data.indexOf(device)
                            if (position != -1) {
                                mDevAdapter.notifyItemChanged(position)
                            }
                            mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                            BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                        })
                        .show()
                }
                PopupDevMoreDev.Option.DMXSet->{
                    // DMX and fan settings first show a loading dialog and pause polling, then ask
                    // the device for its state; onChangeProduct fills the popup when the answer
                    // arrives.
                    startGetFanDmxStatus()
                    mPresenter.getDMXStatus(device)
                    showDmxSet(device)
                }
                PopupDevMoreDev.Option.FanOnOff->{
                    mPresenter.sendFan(device,device.fan)
                }
                PopupDevMoreDev.Option.FanSet->{//风扇调速
                    startGetFanDmxStatus()
                    mPresenter.getFanStatus(device)
                    showFanSet(device)
                }
                PopupDevMoreDev.Option.Top->{
                    // The current time becomes the device's topTime and the list is rebuilt with
                    // devicesBySort, which takes the pin into account.
                    device.topTime = System.currentTimeMillis()
                    mDevAdapter.setNewInstance(devicesBySort(BaseApplication.getInstance().mesh))
                    mLastRefreshListTime = System.currentTimeMillis()
                    BaseApplication.getInstance().mesh.saveOrUpdate(mContext())

                    mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                }
                PopupDevMoreDev.Option.Ota -> {
                    // OtaActivity receives the device's mesh address under the extra key "adr".
                    val address = device.adr
                    val intent =  Intent(context,OtaActivity::class.java);
                    intent.putExtra("adr",address);
                    ActivityUtils.startActivity(intent);
                }
                PopupDevMoreDev.Option.Delete -> {
                    XPopup.Builder(mContext())
                        .asConfirm(getString(R.string.del_device),
                            getString(R.string.hint_del_device) + ":${device.showName()}",
                            getString(R.string.cancel), getString(R.string.confirm), {
                             // With no mesh service or an offline one, a disconnect toast is
                             // shown, and the kick-out below is still requested.
                             val meshService = MeshService.getInstance()
                            if (meshService == null || !meshService.onlineStatus) {
                                Toast.makeText(mContext(), getString(R.string.hint_disconnect), Toast.LENGTH_SHORT).show()
                            }
                            showProgress(getString(R.string.hint_del_device))
                            // RemoveDeviceCallback gets this fragment and the device and carries
                            // on after MeshUtil reports the kick-out.
                            MeshUtil.instance.kickOut(device, RemoveDeviceCallback(this,device))
                        }, {}, false)
                        .show()
                }
            }
        }
        mPopMore.setDev(device)
        XPopup.Builder(mContext())
            .asCustom(mPopMore)
            .show()
    }

    private fun showGroupMorePopup(group: GroupInfo) {
        // The group menu dismisses itself before acting on the chosen option.
        mPopGroup.setCallback { _, item ->
            mPopGroup.dismiss()
            when (item) {
                PopupGroupMore.Option.Rename -> {
                    XPopup.Builder(mContext())
                        .asInputConfirm(getString(R.string.rename), "", group.name ,{ text ->
                            group.name = text
                            val position = mGroupSceneAdapter.data.indexOf(group)
                            if (position != -1) {
                                mGroupSceneAdapter.notifyItemChanged(position)
                            }
                            BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
                        })
                        .show()

                }
                // Pinning stamps topTime, reloads groupList and saves and pushes the mesh.
                PopupGroupMore.Option.Top->{
                    group.topTime = System.currentTimeMillis()
                    mGroupSceneAdapter.setNewInstance(groupList)
                    BaseApplication.getInstance().mesh.saveOrUpdate(mContext())

                    mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                }
                PopupGroupMore.Option.Delete -> {
                    XPopup.Builder(mContext())
                        .asConfirm(getString(R.string.del_group),
                            getString(R.string.hint_del_group) + ":" + group.name,
                            getString(R.string.cancel), getString(R.string.confirm), {
                                val list = ArrayList<MeshUtil.SendGroup>()
                                // Members are the devices whose subList holds the group address;
                                // each gets a SendGroup with opcode 1. With no members, the list
                                // passed to doGroupChange is empty.
                                val nodes = BaseApplication.getInstance().mesh.devices.filter {
                                    it.subList?.contains(group.address) ?: false
                                }
                                nodes.forEach { node ->
                                    list.add(MeshUtil.SendGroup(1, node, group.address))
                                }
                                showProgress(getString(R.string.hint_del_group))
                                val doCount = Ref.IntRef()
                                MeshUtil.instance.doGroupChange(list, RemoveGroupCallback(doCount, group, this))
                            }, {}, false)
                        .show()
                }
            }
        }
        // The group is set after the callback so the reused popup shows this group's data.
        mPopGroup.setGroup(group)
        XPopup.Builder(mContext())
            .asCustom(mPopGroup)
            .show()
    }

    fun showDmxSet(device: NodeInfo){
        // The popup starts with the device's cached dmxSet; onChangeProduct replaces it when a
        // fresh DMX status for the same MAC arrives.
        mPopDMX.setData(device.dmxSet)
        mPopDMX.setDevice(device)
        mPopDMX.setCallback { dmxData ->
            mPresenter.sendDMX(device,dmxData)
        }
        // Closing the DMX or fan popup restarts the polling that startGetFanDmxStatus stopped.
        mPopDMX.setDismissCallback {
            startGetStatus(100)
        }
        XPopup.Builder(mContext())
            .asCustom(mPopDMX)
            .show()
    }

    fun showFanSet(device: NodeInfo){
        //风扇设置dialog，单设备控制
        mPopFan.setCallback(FanSetCallback(device, this))
        mPopFan.setDismissCallback {
            startGetStatus(100)
        }
        // onChangeProduct calls setData again with the freshly read fan state when the device's
        // MAC matches.
        mPopFan.setData(device)
        XPopup.Builder(mContext())
            .asCustom(mPopFan)
            .show()
    }


    /**
     * A menu drawer that slides in from the left with a shadow; no handler in this file opens it.
     */
    private fun showMenuPopup(){
        XPopup.Builder(context)
            .popupPosition(PopupPosition.Left)
            .hasShadowBg(true)
            .asCustom(PopupMenu(mContext()))
            .show()
    }

    fun showSearchPop() {
        // Beans chosen in the search popup replace the pairing queue, which then runs the same
        // chain as the connect button.
        mPopSearchDev.setCallback {
            mPairDevList.clear()
            mPairDevList.addAll(it)
            mPairCount = mPairDevList.size

            mPairIndex = 1
            mCurrentPairDev = mPairDevList.poll()
            mCurrentPairDev?.let {
                //开始配网
                mIsScanning = false
                pairDev(it)
            }
        }

        // The cancel action turns auto-connect back on only when no scan is marked as running.
        mPopSearchDev.setCancelCallback {
            if (!mIsScanning) {
                MeshUtil.instance.autoConnect(true)
                mIsScanning = false
            }
        }

        // The popup is only needed in device-list view; in scan view, results already show in
        // rvSearch. A scan is started in both cases.
        if(requireView().findViewById<RecyclerView>(R.id.rvSearch).visibility == View.GONE){
            XPopup.Builder(mContext())
                .asCustom(mPopSearchDev)
                .show()
        }

        scan()
    }

    fun showGroupDevEditPopup(group: GroupInfo) {
        // The popup gets a mutable copy of the group's devices, so its edits do not change the
        // group's own list.
        mPopGroupDev.setList(group.getDevices().toMutableList())
        mPopGroupDev.setGroupName(group.name?:"")
        mPopGroupDev.setListener(object : PopupGroupDevsEdit.PopListener {
            override fun onSwitchClick(dev: NodeInfo) {
                //单灯开关
                mPresenter.sendOnOff(dev, 1)
            }

            // Removing one member sends a single SendGroup with opcode 1 for this group's address;
            // DelDeviceFromGroupCallback handles the result.
            override fun onDelDevice(delDevice: NodeInfo) {
                XPopup.Builder(mContext())
                    .asConfirm(getString(R.string.remove_device),
                        getString(R.string.hint_dev_device_from_group) + ":" + delDevice.showName(),
                        getString(R.string.cancel), getString(R.string.confirm), {
                            val list = ArrayList<MeshUtil.SendGroup>()
                            list.add(MeshUtil.SendGroup(1, delDevice, group.address))
                            showProgress(getString(R.string.hint_dev_device_from_group))
                            val doCount = Ref.IntRef()
                            MeshUtil.instance.doGroupChange(list, DelDeviceFromGroupCallback(doCount, this@DevListFragment, group))
                        }, {}, false)
                    .show()
            }

            override fun onAddClick() {
                showAddGroupDevPopup(group)
            }
        })
        XPopup.Builder(mContext())
            .asCustom(mPopGroupDev)
            .show()
    }

    fun showAddGroupDevPopup(group: GroupInfo) {
        // Candidates are the mesh devices whose subList does not contain group.adr; a null device
        // list gives an empty candidate list.
        mPopAddDev.setList(BaseApplication.getInstance().mesh.devices?.filter {
            (it.subList?.contains(group.adr) != true)
        }?.toMutableList()?: mutableListOf())
        mPopAddDev.setCallback(AddGroupDevCheckListCallback(group,this))
        XPopup.Builder(mContext())
            .asCustom(mPopAddDev)
            .show()
    }

    internal fun changeCount() {
        // The device count comes from the adapter, so it is only right after changeToDevList or a
        // refresh has loaded it.
        requireView().findViewById<TextView>(R.id.tvDevCount).text =
                "${mDevAdapter.data.size} ${getString(R.string.device)}"
        // Only non-scene groups are counted, plus one to match the ALL entry that groupList puts
        // first; two groups show "3".
        requireView().findViewById<TextView>(R.id.tvGroupCount).text =
            "${BaseApplication.getInstance().mesh.groups.filter { !it.isScene }.size + 1} ${getString(R.string.group)}"
    }

    /**
     * A new list is built on each read, so every setNewInstance(groupList) gets a fresh copy with
     * ALL at address 0xffff first and the mesh's sorted groups after it.
     */
    internal val groupList: MutableList<GroupInfo>
        get() {
            val groups: MutableList<GroupInfo> = java.util.ArrayList()
            val all = GroupInfo()
            all.name = "ALL"
            all.address = 0xffff
            groups.add(all)
            groups.addAll(groupBySort(BaseApplication.getInstance().mesh))
            return groups
        }

    /**
     * 蓝牙扫描结果回调
     */
    override fun performed(event: Event<String>?) {
        // Handles the three scan events; other event types, or a null event, fall through
        // unchanged.
        when (event?.type) {
            "com.telink.ble.mesh.EVENT_TYPE_DEVICE_FOUND" -> {
                    val deviceInfo = (event as ScanEvent).advertisingDevice
                    Log.e(TAG, "DEVICE_FOUND device.mac ${deviceInfo.device.address} scanRecord=${ConvertUtils.bytes2HexString(deviceInfo.scanRecord)}")
                    val sr = MeshScanRecord.parseFromBytes(deviceInfo.scanRecord)
                    // Without mesh service data, or with fewer than 16 bytes of it, the
                    // advertisement is ignored.
                    val serviceData = MeshUtils.getMeshServiceData(deviceInfo.scanRecord, true) ?: return
                    if (serviceData.size < 16) return
                    // The first 16 bytes of the service data are the device UUID, used both to
                    // detect duplicates and as the new node's deviceUUID.
                    val uuid = ByteArray(16)
                    System.arraycopy(serviceData, 0, uuid, 0, 16)
                    MeshUtils.bytes2Integer(serviceData, 16, 2, ByteOrder.LITTLE_ENDIAN)
                    // A UUID already held by an IDLE bean in this scan is skipped, so repeated
                    // advertisements do not add duplicate rows.
                    if (deviceExists(uuid)) {
                        MeshLogger.d("device exists")
                        return
                    }

                    Log.e(TAG, "sr="+ GsonUtils.toJson(sr))
                    Log.e(TAG, "serviceData="+ serviceData)

                    // pid, cid and vid are read from the service data; a vid other than
                    // AppUtil.VID drops the device, and so does a cid with no product in
                    // ProductUtil.
                    val pid = AppUtil.getPid(serviceData)
                    val cid = AppUtil.getCid(serviceData)
                    val vid = AppUtil.getVid(serviceData)
                    Log.e(TAG,"DEVICE_FOUND pid="+ AppUtil.toHexString(pid)+ " cid="+ AppUtil.toHexString(cid)+ " vid="+ AppUtil.toHexString(vid))
                    if (vid != AppUtil.VID) return
                    ProductUtil.instance.findProduct(cid)?.let {
                        val info = NodeInfo()
                        // The node keeps -1 as its mesh address; typeCode falls back to "00" when
                        // the product's classify bean has none.
                        info.meshAddress = -1
                        info.deviceUUID = uuid
                        info.macAddress = deviceInfo.device.address
                        info.pid = AppUtil.toHexString(pid)
                        info.typeCode = it.classifyBean.typeCode ?: "00"
                        info.modelCode = it.modelCode

                        val bean = SearchDevBean()
                        bean.productBean = it
                        bean.nodeInfo = info
                        bean.rssi = deviceInfo.rssi
                        bean.bluetoothDevice = deviceInfo.device
                        bean.pid = AppUtil.toHexString(pid)
                        // New beans start IDLE, the only state deviceExists checks for duplicates.
                        bean.state = NetworkingState.IDLE//初始化为空闲
                        // The bean always joins mSearchList, but the list and its count are
                        // refreshed only while rvSearch is visible.
                        mSearchList.add(bean)

                        if (requireView().findViewById<RecyclerView>(R.id.rvSearch).visibility == View.VISIBLE) {
                            mSearchAdapter.notifyDataSetChanged()
                            //更新数量
                            requireView().findViewById<TextView>(R.id.tvDevCount).text =
                                    "${mSearchAdapter.data.size} ${getString(R.string.device)}"
                        }
                        //加入到扫描到的设备列表中
                        if (mPopSearchDev.isShow) {
                            // The popup gets the bean only while it is showing; otherwise it sees
                            // it only through a later scan.
                            mPopSearchDev.addDevice(bean)
                        }
                    }
            }
            "com.telink.ble.mesh.EVENT_TYPE_SCAN_FAIL" -> {
                Log.e(TAG, "SCAN_FAIL")
                // Clearing the flag lets the search popup's cancel action turn auto-connect back
                // on.
                mIsScanning = false
            }
            "com.telink.ble.mesh.EVENT_TYPE_SCAN_TIMEOUT" ->{
                Log.e(TAG, "SCAN_TIMEOUT")
                mIsScanning = false
                //已有设备时自动重连
                if (BaseApplication.getInstance().mesh.devices.isNotEmpty()) {
                    // After a timeout, auto-connect resumes only if the mesh has devices and the
                    // search popup is closed, so scanning from the popup is not interrupted.
                    if (mPopSearchDev.isDismiss) {
                        MeshUtil.instance.autoConnect(true)
                    }
                }
            }
        }
    }

    private fun startGetFanDmxStatus(){
        // Loading is shown and polling paused while a fan or DMX status read is pending; if
        // nothing answers within 5000 ms, the posted runnable hides the dialog.
        showProgress("Loading...")
        MeshUtil.instance.stopGetStatus()
        mGetStatusHandler.postDelayed({hintProgress()},5000)
    }

    /**
     * 设置产品，设置风扇、dmx控制器回调，刷新状态显示
     */
    @Subscribe
    fun onChangeProduct(event: DeviceStatusEvent){
        // A status event fills the open popup only when its MAC matches that popup's device, and
        // it cancels the pending 5-second timeout.
        if (event.mode == 0x15.toByte()) {//获取到dmx的状态
            if (event.deviceBean.macAddress == mPopDMX.device?.macAddress) {
                hintProgress()
                mPopDMX.setData(event.deviceBean.dmxSet)
                // removeCallbacksAndMessages(null) clears every pending message on this handler,
                // not only the timeout.
                mGetStatusHandler.removeCallbacksAndMessages(null)
            }
        } else if (event.mode == 0x16.toByte()) {//读取到风扇状态
            if (event.deviceBean.macAddress == mPopFan.device?.macAddress) {
                hintProgress()
                mGetStatusHandler.removeCallbacksAndMessages(null)
                mPopFan.setData(event.deviceBean)
            }
        }

        // Online changes refresh just the row with the same mesh address; if no row matches,
        // nothing is redrawn.
        if (event.isOnLineChange){
            val find = mDevAdapter.data.find { item ->
                item.meshAddress == event.deviceBean.meshAddress
            }
            find?.let {
                val index = mDevAdapter.data.indexOf(it)
                if (index!=-1){
                    mDevAdapter.notifyItemChanged(index)
                }
            }?: return
        }
    }

    @Subscribe
    fun onMeshStateEvent(event: MeshStateEvent) {//连接状态改变
        Log.e(TAG,"----aa---onMeshStateEvent="+ event.state)
        // On connect, polling is stopped and restarted; on disconnect, it is stopped and every
        // device is marked offline so the rows show it at once.
        if (event.state) {//已连接，发送读取状态命令
            MeshUtil.instance.stopGetStatus()
            startGetStatus(100)
        } else {
            mGetStatusDisposable?.dispose()
            MeshUtil.instance.stopGetStatus()
            BaseApplication.getInstance().mesh.devices.forEach {
                it.isOnline = false
            }
            mDevAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The whole device list is redrawn, since the event is not used to find one row.
     */
    @Subscribe
    fun onDevOfflineEvent(event: DevOfflineEvent) {
        //设备离线，刷新列表
        mDevAdapter.notifyDataSetChanged()
    }

    /**
     * 隐藏Fragment
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The flag is stored before polling is started or stopped, so startGetStatus sees the new
        // value.
        mIsHidden = hidden
        Log.e(TAG,"----aa---onHiddenChanged="+ mIsHidden)
        if (mIsHidden) {
            (activity as MainActivity).setRefreshBtn(false)

            //关闭定时读取状态
            mGetStatusDisposable?.dispose()
            MeshUtil.instance.stopGetStatus()
        } else {
            (activity as MainActivity).setRefreshBtn(true)

            //开启定时读取状态
            startGetStatus(100)
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG,"----aa---onResume")
        // mIsShow must be set before startGetStatus, which refuses to start while it is false.
        mIsShow = true
        startGetStatus(100)
    }

    override fun onPause() {
        super.onPause()
        Log.e(TAG,"----aa---onPause")
        // Clearing mIsShow keeps later startGetStatus calls from a popup dismiss or a mesh event
        // from starting polling while paused.
        mIsShow = false
        //关闭定时读取状态
        mGetStatusDisposable?.dispose()
        MeshUtil.instance.stopGetStatus()
    }

    /**
     * Starts MeshUtil status polling only if the page is resumed, not hidden, and the mesh service
     * is not known to be offline. A null service does not block the start. The initTime argument
     * does not affect the result.
     */
    fun startGetStatus(initTime: Long) {
        mGetStatusDisposable?.dispose()
        val meshService = MeshService.getInstance()
        // The early return applies only when a service exists and reports offline.
        if (meshService != null && !meshService.onlineStatus) return

        //mIsShow 代表是否在当前页面，mIsHidden 代表fragment是否隐藏
        if (mIsShow) {
            // Both checks must pass; for example, when the fragment is resumed but hidden, nothing
            // starts, and unhiding calls this again.
            if (!mIsHidden) {
                MeshUtil.instance.startGetStatus()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the scan event listeners that initLayoutAfter registered, then stops polling.
        BaseApplication.getInstance().removeEventListeners()
        mGetStatusDisposable?.dispose()
        MeshUtil.instance.stopGetStatus()
    }

    /**
     * Returns true when an IDLE bean in this scan has the same UUID. Beans in any other state are
     * ignored, so such a device can be added again.
     */
    private fun deviceExists(deviceUUID: ByteArray): Boolean {
        for (item in mSearchList) {
            if (item.state == NetworkingState.IDLE) {//空闲状态的设备
                val uuid: ByteArray = item.nodeInfo.deviceUUID
                if (com.telink.ble.mesh.util.Arrays.equals(deviceUUID, uuid)) {
                    return true
                }
            }
        }
        return false
    }

    override fun isGetOnBus(): Boolean {
        return true
    }
}
