/*
 * Bottom sheet of actions for one device node. Each menu entry reports the node passed to setDev,
 * together with its Option, to the callback and then closes the sheet. The fan switch instead
 * flips the node's fan onOff in place and reports FanOnOff without closing. Delete is shown only
 * when the current mesh reports isOwner. initView shows the fan and DMX rows according to the
 * node's product flags and syncs the switch state. It runs in onCreate, and again from setDev once
 * mIsInit is true, because the views exist only after onCreate.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

import kotlinx.android.synthetic.main.popup_dev_menu.view.*

class PopupDevMoreDev(context: Context) : BottomPopupView(context) {

    enum class Option { Rename, DMXSet, Top, Delete, FanSet, FanOnOff, Ota }
    private var mCallback: ((NodeInfo?, Option) -> Unit)? = null
    private var mDev: NodeInfo? = null
    private var mIsInit: Boolean = false
    override fun getImplLayoutId(): Int {
        return R.layout.popup_dev_menu
    }

    override fun onCreate() {
        super.onCreate()
        tvRename.setOnClickListener { mCallback?.invoke(mDev, Option.Rename);dismiss() }
        tvDMXSet.setOnClickListener { mCallback?.invoke(mDev, Option.DMXSet);dismiss() }
        tvFanModel.setOnClickListener { mCallback?.invoke(mDev, Option.FanSet);dismiss() }
        tvTop.setOnClickListener { mCallback?.invoke(mDev, Option.Top);dismiss() }
        tvDelDev.setOnClickListener { mCallback?.invoke(mDev, Option.Delete);dismiss() }
        tvOta.setOnClickListener { mCallback?.invoke(mDev, Option.Ota);dismiss() }
        tvDelDev.visibility =
            if (BaseApplication.getInstance().mesh.isOwner) View.VISIBLE else View.GONE
        ivFanSwitch.setOnClickListener {
            ivFanSwitch.isSelected = !ivFanSwitch.isSelected
            // Writes into the shared node before the callback so the receiver reads the new state;
            // when the node has no fan, the switch still toggles but nothing is stored.
            mDev?.fan?.onOff = ivFanSwitch.isSelected
            mCallback?.invoke(mDev, Option.FanOnOff)
        }

        mIsInit = true
        initView()
    }

    private fun initView() {
        mDev?.product?.let {
            rlFanModel.visibility = if (it.fanShow) View.VISIBLE else View.GONE

            tvDMXSet.visibility = if (it.dmxShow) View.VISIBLE else View.GONE
        }
        ivFanSwitch.isSelected = mDev?.fan?.onOff ?: true

    }

    fun setCallback(callback: (NodeInfo?, Option) -> Unit) {
        mCallback = callback
    }

    fun setDev(dev: NodeInfo?) {
        mDev = dev
        if (mIsInit) {
            initView()
        }

    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }


}
