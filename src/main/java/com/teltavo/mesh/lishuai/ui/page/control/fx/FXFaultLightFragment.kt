/*
 * Screen for the fault-light effect, with sliders for lightness, colour temperature, speed and
 * green/magenta, plus a pulse-rate picker. Every control writes its value into getParams() and
 * then sends one of two groups: lightness, speed and pulse rate go through sendData1, while colour
 * temperature and green/magenta go through sendData2. initLayoutAfter wires the listeners once.
 * onShow then refreshes the controls from the stored params and the current product, and can
 * resend both groups.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import androidx.core.view.isVisible
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupSpinner
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_fx_bad_bulb.*

class FXFaultLightFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {

    companion object {
        /**
         * The chosen effect type is stored in the arguments under "type", and defaults to
         * FaultLight.
         */
        fun newInstance(type: EffectType = EffectType.FaultLight) = FXFaultLightFragment().apply {
            arguments = Bundle().apply {
                putSerializable("type", type)
            }
        }
    }

    // A single input popup is shared by all four number labels; each click resets its title, range
    // and callback through setData before showing it.
    private val mPopNumInput: PopupInputNum by lazy {
        PopupInputNum(mContext())
    }

    override fun getFXName() = "坏灯泡"

    override fun setLayoutId() = R.layout.fragment_fx_bad_bulb

    override fun initPresenter() = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // pulseRate is used directly as an index into the short_pulse_mode array, so it must stay
        // within that array's bounds.
        tvHZ.text = AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().pulseRate]

        AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness) { progress: Int, _: Boolean, isSkip: Boolean ->
            tvProgressLightness.text = "%s%%".format(progress)
            // Skipped updates only change the label; the others, and the end of a touch, store and
            // send the value.
            if (!isSkip) {
                getParams().lightness = progress
                sendData1()
            }
        }
        tvProgressLightness.setOnClickListener {
            mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
                sbLightness.setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }

        AppUtil.setSeekBarListener(sbCCT, imgMinusCCT, imgPlusCCT) { progress: Int, _: Boolean, isSkip: Boolean ->
            tvProgressCCT.text = "%sK".format(progress * 100)
            if (!isSkip) {
                getParams().colorTemperature = progress
                sendData2()
            }
        }
        tvProgressCCT.setOnClickListener {
            // The popup accepts 25 to 75, which covers 2500K to 7500K; this matches the fallback
            // slider range set in onShow.
            mPopNumInput.setData(getString(R.string.color_temperature), 25, 75) {
                sbCCT.setProgress(it.toFloat())
                getParams().colorTemperature = it
                sendData2()
            }.showPop()
        }

        AppUtil.setSeekBarListener(sbSpeed, imgMinusSpeed, imgPlusSpeed) { progress: Int, _: Boolean, isSkip: Boolean ->
            tvProgressSpeed.text = "%s".format(progress)
            if (!isSkip) {
                getParams().speed = progress
                sendData1()
            }
        }
        tvProgressSpeed.setOnClickListener {
            mPopNumInput.setData(getString(R.string.speed), 0, 9) {
                sbSpeed.setProgress(it)
                getParams().speed = it
                sendData1()
            }.showPop()
        }

        AppUtil.setSeekBarListener(sbGN, imgMinusGN, imgPlusGN) { progress: Int, _: Boolean, isSkip: Boolean ->
            tvProgressGN.text = "%sG/M".format(progress)
            if (!isSkip) {
                getParams().gn = progress
                sendData2()
            }
        }
        tvProgressGN.setOnClickListener {
            // Green/magenta is signed, so typed values from -100 to 100 are accepted.
            mPopNumInput.setData(getString(R.string.green_red), -100, 100) {
                sbGN.setProgress(it.toFloat())
                getParams().gn = it
                sendData2()
            }.showPop()
        }

        tvHZ.setOnClickListener {
            showPulseHZPopup()
        }

        // The layouts are first shown or hidden here, before any product-specific refresh in
        // onShow.
        changeModel()
    }

    private fun showPulseHZPopup() {
        // The callback's index is used both to store pulseRate and to pick the label from this
        // same list, so the two stay in step.
        val list = resources.getStringArray(R.array.short_pulse_mode).toMutableList()
        val popupSpinner = PopupSpinner(mContext()).apply {
            setData(list, mContext().getString(R.string.short_pulse_mode))
            setCallback {
                getParams().pulseRate = it
                tvHZ.text = list[it]
                sendData1()
            }
        }
        XPopup.Builder(context)
            .asCustom(popupSpinner)
            .show()
    }

    override fun onShow() {
        super.onShow()
        // Only refresh when this effect is the one currently shown by the parent
        if (parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) {
            return
        }
        BaseApplication.getInstance().mControlProduct?.let {
            layoutCCT.isVisible = it.classifyBean.ctShow
            layoutGN.isVisible = it.classifyBean.gmShow
            // The colour-temperature slider takes the product's cctMin/cctMax, falling back to 25
            // and 75 when either is null.
            sbCCT.setRange(BaseApplication.getInstance().mControlProduct?.cctMin
                    ?: 25f, BaseApplication.getInstance().mControlProduct?.cctMax
                    ?: 75f)
        }

        // Without an active control, nothing is read into the sliders and nothing is sent.
        if (BaseApplication.getInstance().control == null) return

        sbLightness.setProgressSafe(getParams().lightness)
        if (layoutCCT.isVisible) sbCCT.setProgressSafe(getParams().colorTemperature)
        sbSpeed.setProgress(getParams().speed)
        if (layoutGN.isVisible) sbGN.setProgressSafe(getParams().gn)
        // Shows the layouts that the product's flags allow (both without a product).
        changeModel()
        tvHZ.text = AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().pulseRate]

        // Both groups are sent on show only when mInitNeedSend is set; otherwise showing just
        // refreshes the UI.
        if (!mInitNeedSend) return
        sendData1()
        sendData2()
    }

    private fun changeModel() {
        // When there is no product or no classifyBean, both layouts stay visible.
        layoutCCT.isVisible = BaseApplication.getInstance().mControlProduct?.classifyBean?.ctShow ?: true
        layoutGN.isVisible = BaseApplication.getInstance().mControlProduct?.classifyBean?.gmShow ?: true
    }
}
