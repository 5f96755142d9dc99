/*
 * Shows the mesh's device list with per-device switch and lightness controls, plus an all-devices
 * row that sends group commands. Every control first changes the shared device objects from the
 * application's mesh, stamps lastCtlTime where a command goes out, and sends through the
 * presenter. Status polling via MeshUtil is paused while any slider is dragged and resumed on
 * release. It is also started by getDeviceStatus and stopped when the page is hidden or destroyed.
 * Bus events redraw rows, and refreshAll derives the all-devices row from the first device that is
 * on.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.event.DevOfflineEvent
import com.teltavo.mesh.lishuai.entity.event.DevStateChangeEvent
import com.teltavo.mesh.lishuai.entity.event.GetStatusTimesEvent
import com.teltavo.mesh.lishuai.mvp.i.IDevList
import com.teltavo.mesh.lishuai.mvp.p.DevListPresenter
import com.teltavo.mesh.lishuai.ui.page.adapter.ConsoleAdapter
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.ToastUtil
import com.squareup.otto.Subscribe

class ConsoleFragment : BaseMeshFragment<IDevList, DevListPresenter>(), IDevList {

    private lateinit var allLabel: TextView
    private lateinit var allName: TextView
    private lateinit var allOnOff: ImageView
    private lateinit var allSeekBar: SeekBar
    private var mHandler: Handler = Handler(Looper.getMainLooper())
    private var mIsOperation = false
    /**
     * Carries the delayed end of the status-loading progress. It is cleared in onDestroyView so
     * the callback cannot reach requireView after the view is gone.
     */
    private var mProgressHandler = Handler(Looper.getMainLooper())

    override fun initPresenter(): DevListPresenter = DevListPresenter()

    override fun setLayoutId(): Int {
        return R.layout.fragment_console
    }

    override fun isGetOnBus(): Boolean {
        return true
    }

    private var needRefreshOnStop: Boolean = false
    private var mAdapter: ConsoleAdapter = ConsoleAdapter()
    /**
     * Target of every all-devices command. Its name and its address, 0xFFFF, are set at the start
     * of initLayoutAfter, before any listener can send to it.
     */
    val allGroup: GroupInfo = GroupInfo()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        allGroup.name = "ALL"
        allGroup.address = 0xFFFF
        requireView().findViewById<TextView>(R.id.tvTitle).text = BaseApplication.getInstance().mesh.name
        allSeekBar = requireView().findViewById<View>(R.id.layout_all).findViewById(R.id.seekbar)
        allLabel = requireView().findViewById<View>(R.id.layout_all).findViewById(R.id.tvLabel)
        allName = requireView().findViewById<View>(R.id.layout_all).findViewById(R.id.tvName)
        allOnOff = requireView().findViewById<View>(R.id.layout_all).findViewById(R.id.imgOnOff)
        mAdapter.addChildClickViewIds(R.id.imgConsole, R.id.imgOnOff)
        // isEnd marks the end of a row drag, so mIsOperation stays true only while a drag is in
        // progress.
        mAdapter.setSeekbarListener { lightness, isEnd, isSkip, nodeInfo ->
            mIsOperation = !isEnd
            // For a throttled or code-set change, only the local lightness changes. Nothing is sent.
            if (!isSkip) {
                mPresenter.sendLightness(nodeInfo, lightness)
                // lastCtlTime is stamped only when a command really went out.
                nodeInfo.lastCtlTime = System.currentTimeMillis()
            }
            nodeInfo.lightness = lightness
        }
        // Dragging a row slider pauses polling, and the stop callback restarts it, so no status
        // request runs during the drag.
        mAdapter.startCallback = {
            MeshUtil.instance.stopGetStatus()
        }
        mAdapter.stopCallback = {
            MeshUtil.instance.startGetStatus()
        }
        requireView().findViewById<RecyclerView>(R.id.rvDev).adapter = mAdapter
        val data = BaseApplication.getInstance().mesh.devices
        mAdapter.setNewInstance(data)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val node = mAdapter.getItem(position)
            // Offline rows ignore both child buttons and only show a toast.
            if (!node.isOnline) {
                ToastUtil.showShort(R.string.device_offline)
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.imgConsole -> {
                    // The chosen node and its product are stored globally before MainActivity
                    // switches to the control page, which reads them there.
                    BaseApplication.getInstance().control = node
                    BaseApplication.getInstance().mControlProduct = node.product
                    (activity as MainActivity).changeToControl(true)
                }
                R.id.imgOnOff -> {
                    // The command carries the inverted value before the local flag is flipped.
                    // refreshAll follows because one flip can make this the first device that is
                    // on, or leave none on.
                    node.lastCtlTime = System.currentTimeMillis()
                    mPresenter.sendLightSwitch(node, !node.onOff)
                    node.onOff = !node.onOff
                    mAdapter.notifyItemChanged(position)
                    refreshAll()
                }
            }
        }
        allName.text = getString(R.string.all_devices)

        allSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastTime = 0L;
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Throttle group lightness commands while dragging
                if (System.currentTimeMillis() - lastTime >= AppUtil.INTERVAL_TIME && fromUser) {
                    changeAll(progress)
                    lastTime = System.currentTimeMillis()
                    BaseApplication.getInstance().mesh.devices.filter {
                        it.onOff && it.isOnline
                    }.forEach {
                        it.lightness = seekBar?.progress ?: 0
                        it.lastCtlTime = System.currentTimeMillis()
                    }
                }
                // Even throttled moves update the label and the local lightness of devices that
                // are on and online, so the rows follow the drag.
                if (fromUser) {
                    allLabel.text = String.format(
                        "%s:%s%%",
                        getString(R.string.lightness),
                        progress
                    )
                    BaseApplication.getInstance().mesh.devices.filter {
                        it.onOff && it.isOnline
                    }.forEach {
                        it.lightness = seekBar?.progress ?: 0
                    }
                    mAdapter.notifyDataSetChanged()
                }
                // This also runs for progress set by refreshAll, which keeps the label in step
                // with the slider.
                allLabel.text = String.format(
                    "%s:%s%%",
                    getString(R.string.lightness),
                    seekBar?.progress ?: 0
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mIsOperation = true
                MeshUtil.instance.stopGetStatus()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The release always sends the final value, so a position skipped by the throttle
                // still reaches the group.
                changeAll(seekBar?.progress ?: 0)
                allLabel.text = String.format(
                    "%s:%s%%",
                    getString(R.string.lightness),
                    seekBar?.progress ?: 0
                )
                BaseApplication.getInstance().mesh.devices.filter {
                    it.onOff && it.isOnline
                }.forEach {
                    it.lightness = seekBar?.progress ?: 0
                    it.lastCtlTime = System.currentTimeMillis()
                }
                mAdapter.notifyDataSetChanged()
                mIsOperation = false
                MeshUtil.instance.startGetStatus()
            }
        })
        // The new state is the inverse of the button's selected flag. Only online devices are
        // changed locally, but one group command goes to every node. When off, the row is dimmed
        // to 0.5 and its slider is disabled.
        allOnOff.setOnClickListener {
            val onOff = !allOnOff.isSelected
            allOnOff.isSelected = onOff
            allOnOff.setImageResource(if (onOff) R.mipmap.ic_onoff_on else R.mipmap.ic_onoff_off)
            BaseApplication.getInstance().mesh.devices.filter {
                it.isOnline
            }.forEach {
                it.onOff = onOff
                it.lastCtlTime = System.currentTimeMillis()
            }
            mPresenter.sendLightSwitch(allGroup, onOff)
            requireView().findViewById<View>(R.id.layout_all).alpha = if (onOff) 1f else 0.5f
            allSeekBar.isEnabled = onOff
            mAdapter.notifyDataSetChanged()
        }
        refreshAll()
        this.getDeviceStatus()
    }

    /**
     * When shown again, the list is rebound to the mesh's current devices, the all row is
     * recomputed and polling restarts. When hidden, polling stops.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val data = BaseApplication.getInstance().mesh.devices
            mAdapter.setNewInstance(data)
            mAdapter.notifyDataSetChanged()
            refreshAll()
            this.getDeviceStatus()
        } else {
            MeshUtil.instance.stopGetStatus()
        }
    }

    /**
     * Polling is stopped here too, so MeshUtil keeps no requests going for a destroyed page.
     */
    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
        MeshUtil.instance.stopGetStatus()
    }

    /**
     * Starts polling and shows progress for 300 ms per device, with a floor of 2500 ms. For
     * example, 5 devices give 1500, which is raised to 2500, while 12 devices give 3600. Once the
     * time is up, the list and the all row are redrawn from the polled state.
     */
    private fun getDeviceStatus() {
        LogUtils.e(TAG, "getDeviceStatus>>>")
        MeshUtil.instance.startGetStatus()
        showProgress(getString(R.string.console))
        val timeouts = 300 * BaseApplication.getInstance().mesh.devices.size
        mProgressHandler.postDelayed({
            hintProgress()
            mAdapter.notifyDataSetChanged()
            refreshAll()
        }, if (timeouts < 2500) 2500 else timeouts.toLong())
    }

    @Subscribe
    fun onGetStatusTimesEvent(event: GetStatusTimesEvent) {
    }

    @Subscribe
    fun onDevStatusChangeEvent(event: DevStateChangeEvent) {
        // indexOf matches by equality, so only a device in the adapter's list redraws, and only
        // its own row.
        val index = mAdapter.data.indexOf(event.device)
        if (index >= 0 && mAdapter.data.size > index) {
            mAdapter.notifyItemChanged(index)
        }
    }

    @Subscribe
    fun onDevOfflineEvent(event: DevOfflineEvent) {
        mAdapter.notifyDataSetChanged()
        refreshAll()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Reads the first device whose onOff is true, whether online or not. Its lightness becomes the
     * all row's slider and label. With an empty list, or with every device off, the row shows off,
     * is dimmed and its slider is disabled.
     */
    private fun refreshAll() {
        val node = BaseApplication.getInstance().mesh.devices.firstOrNull { it.onOff }
        if (node == null) {
            allOnOff.setImageResource(R.mipmap.ic_onoff_off)
            allOnOff.isSelected = false
            requireView().findViewById<View>(R.id.layout_all).alpha = 0.5f
            allSeekBar.isEnabled = false
        } else {
            allOnOff.isSelected = true
            allOnOff.setImageResource(R.mipmap.ic_onoff_on)
            // Setting progress here fires onProgressChanged with fromUser false, which only
            // rewrites the label and sends nothing.
            allSeekBar.progress = node.lightness
            allLabel.text = String.format("%s:%s%%", getString(R.string.lightness), node.lightness)
            requireView().findViewById<View>(R.id.layout_all).alpha = 1f
            allSeekBar.isEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mProgressHandler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Sends one lightness command to the group rather than one per device.
     */
    private fun changeAll(progress: Int) {
        mPresenter.sendLightness(allGroup, progress)
    }
}
