/*
 * A bottom sheet that edits a DMXSetBean in place: its DMX address, its model and its wireless DMX
 * mode. setData stores the bean and refreshes the views once onCreate has filled the two label
 * lists. The minus and plus buttons, the address field and two PopupSpinner pickers all write
 * straight into that same bean. Confirm hands the edited bean to the callback and dismisses, and
 * every dismissal then runs the dismiss callback.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.entity.status.DMXSetBean
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

class PopupDmxSetDev(context: Context) : BottomPopupView(context) {

    /**
     * Held by reference, so edits made here already show in the caller's object before Confirm is
     * pressed.
     */
    private var mDmxData: DMXSetBean? = null
    private var mCallback: ((DMXSetBean) -> Unit)? = null
    private var mDismissCallback: (() -> Unit)? = null
    private var mIsCreate = false
    /**
     * A position in this list equals the bean's model value, so model 0 shows the first label.
     */
    private val mDmxModelList = mutableListOf<String>()
    /**
     * Indices 0 and 1 label wdmx 1 and 2, while index 2 is the off label, which stands for wdmx 0.
     */
    private val mWdmxModelList = mutableListOf<String>()
    private var mDevice: NodeInfo? = null

    override fun onCreate() {
        super.onCreate()
        mIsCreate = true

        // The lists must be filled before initView below, because it indexes into them.
        mDmxModelList.add("CCT")
        mDmxModelList.add("HSI")
        mDmxModelList.add("RGBWT")
        mDmxModelList.add("CCT&RGBWT")
        mDmxModelList.add(context.getString(R.string.pixel))

        mWdmxModelList.add("2.4G")
        mWdmxModelList.add("LUMENRADIO")
        mWdmxModelList.add(context.getString(R.string.off))

        initView()
        findViewById<ImageView>(R.id.imgMinus).setOnClickListener {
            // With no bean the address starts from 512, which matches initView's default. The
            // floor of 1 keeps it inside 1..512.
            var dmx = mDmxData?.dmx ?: 512
            if (dmx > 1) {
                dmx -= 1
                mDmxData?.dmx = dmx
                onChange()
                // setText fires the watcher below, which writes the same in-range value back to
                // the bean.
                findViewById<EditText>(R.id.tvAddress).setText(dmx.toString())
            }
        }

        findViewById<ImageView>(R.id.imgPlus).setOnClickListener {
            var dmx = mDmxData?.dmx ?: 512
            if (dmx < 512) {
                dmx += 1
                mDmxData?.dmx = dmx
                findViewById<EditText>(R.id.tvAddress).setText(dmx.toString())
                onChange()
            }
        }

        val address = findViewById<EditText>(R.id.tvAddress)
        address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // A typed value outside 1..512 stays in the field but is not stored. For example,
            // typing 600 leaves the bean's previous address in place.
            override fun afterTextChanged(s: Editable?) {
                val txt = s.toString()
                if (!TextUtils.isEmpty(txt)) {
                    val dmx = txt.toInt()
                    if (dmx in 1..512) {
                        mDmxData?.dmx = dmx
                        onChange()
                    }
                }
            }

        })

        findViewById<I18NTextView>(R.id.tvModel).setOnClickListener {
            showModePopup()
        }

        findViewById<I18NTextView>(R.id.tvDLNA).setOnClickListener {
            showWDMXPopup()
        }

        findViewById<ImageView>(R.id.ivCheck).setOnClickListener {
        }

        // The callback runs only when both it and the bean are set, but the popup is dismissed
        // either way.
        findViewById<I18NTextView>(R.id.btnConfirm).setOnClickListener {
            mCallback?.run {
                mDmxData?.let {
                    this.invoke(it)
                }
            }

            dismiss()
        }
    }

    /**
     * Reads every view from the bean. A null bean shows address 512 and the label at model index
     * 0.
     */
    fun initView() {
        findViewById<EditText>(R.id.tvAddress).setText((mDmxData?.dmx ?: 512).toString())
        findViewById<I18NTextView>(R.id.tvModel).setText(mDmxModelList[mDmxData?.model ?: 0])
        // wdmx 0 means off and shows the third label. Otherwise wdmx n shows label n-1, so wdmx 2
        // shows LUMENRADIO. A null bean takes the else branch: (null ?: 1) - 1 gives index 0, the
        // 2.4G label.
        if (mDmxData?.wdmx == 0) {
            findViewById<ImageView>(R.id.ivCheck).isSelected = false
            findViewById<I18NTextView>(R.id.tvDLNA).setText(mWdmxModelList[2])
        } else {
            findViewById<ImageView>(R.id.ivCheck).isSelected = true
            findViewById<I18NTextView>(R.id.tvDLNA).setText(mWdmxModelList[(mDmxData?.wdmx ?: 1) - 1])
        }

    }

    fun setData(dmxSetBean: DMXSetBean) {
        mDmxData = dmxSetBean
        // Before onCreate the views and label lists are not ready, so the refresh waits for
        // onCreate's own call to initView.
        if (mIsCreate) {
            initView()
        }
    }

    fun setDevice(device: NodeInfo) {
        mDevice = device
    }

    fun showModePopup() {
        val spin = PopupSpinner(context)
        spin.setData(mDmxModelList, context.getString(R.string.dmx_model).replace(":", ""))
        // The chosen spinner index is stored directly as the model value.
        spin.setCallback { index ->
            mDmxData?.model = index
            findViewById<I18NTextView>(R.id.tvModel).setText(mDmxModelList[index])
            onChange()
        }
        XPopup.Builder(context).asCustom(spin).show()
    }

    fun showWDMXPopup() {
        val spin = PopupSpinner(context)
        spin.setData(mWdmxModelList, context.getString(R.string.dlna_dmx))
        spin.setCallback { index ->
            mDmxData?.wdmx = if (index == 2) 0 else index + 1
            findViewById<I18NTextView>(R.id.tvDLNA).setText(mWdmxModelList[index])
            onChange()
        }
        XPopup.Builder(context).asCustom(spin).show()
    }

    private fun onChange() {
    }

    val device: NodeInfo? get() {
        return mDevice
    }

    fun setCallback(callback: (DMXSetBean) -> Unit) {
        mCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
        mDismissCallback = callback
    }

    /**
     * Runs the dismiss hook after every close, including the close that Confirm triggers.
     */
    override fun dismiss() {
        super.dismiss()
        mDismissCallback?.invoke()
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_dxm_set
    }
}
