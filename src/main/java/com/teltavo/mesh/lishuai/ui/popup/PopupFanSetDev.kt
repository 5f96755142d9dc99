/*
 * A bottom sheet that picks a fan level for a NodeInfo, with four options for level 0 auto, 1 low,
 * 2 middle and 3 high. Each option first reports the device and its level to the callback. It then
 * stores the level on the device's fan and refreshes which option shows as selected.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

/**
 * pop模式 风扇设置
 */
class PopupFanSetDev(context: Context) : BottomPopupView(context) {
    private var mDev: NodeInfo? = null
    private var mIsCreate = false
    /**
     * Must be set before any option is tapped, because every click handler invokes it with no
     * check.
     */
    private lateinit var mCallback: (NodeInfo?, Int) -> Unit
    private var mDismissCallback: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_fan
    }

    override fun onCreate() {
        super.onCreate()
        mIsCreate = true

        findViewById<I18NTextView>(R.id.tvAuto).setOnClickListener {
            // The callback runs before the level is stored, so it can still read the old level
            // from the device.
            mCallback.invoke(mDev, 0)
            mDev?.fan?.level = 0
            initView()
        }

        findViewById<I18NTextView>(R.id.tvHigh).setOnClickListener {
            mCallback.invoke(mDev, 3)
            mDev?.fan?.level = 3
            initView()
        }

        findViewById<I18NTextView>(R.id.tvMiddle).setOnClickListener {
            mCallback.invoke(mDev, 2)
            mDev?.fan?.level = 2
            initView()
        }

        findViewById<I18NTextView>(R.id.tvLow).setOnClickListener {
            mCallback.invoke(mDev, 1)
            mDev?.fan?.level = 1
            initView()
        }

        initView()
    }

    fun initView() {
        // Does nothing until onCreate has run. This lets setData be called before the popup is
        // shown; onCreate's own call to initView applies the data later.
        if (!mIsCreate) return
        // A missing device or fan counts as level 0, which leaves the auto option selected.
        findViewById<I18NTextView>(R.id.tvAuto).isSelected = (mDev?.fan?.level ?: 0) == 0
        findViewById<I18NTextView>(R.id.tvHigh).isSelected = (mDev?.fan?.level ?: 0) == 3
        findViewById<I18NTextView>(R.id.tvMiddle).isSelected = (mDev?.fan?.level ?: 0) == 2
        findViewById<I18NTextView>(R.id.tvLow).isSelected = (mDev?.fan?.level ?: 0) == 1
    }

    fun setData(dev: NodeInfo) {
        mDev = dev
        initView()
    }

    fun setCallback(callback: (NodeInfo?, Int) -> Unit) {
        mCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        mDismissCallback = callback
    }

    val device: NodeInfo? get() {
        return mDev
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after every dismissal, but only if a hook has been set.
        mDismissCallback?.let {
            it()
        }
    }

}
