/*
 * Runs a fluorescent-light effect screen where seek bars, tap-to-type number popups and a
 * pulse-rate spinner all write into the shared parameters from getParams() and then push them to
 * the device. Lightness, speed and pulse rate go out through sendData1, while colour temperature,
 * G/M, saturation and model go out through sendData2. changeModel decides which of the CCT, G/M
 * and saturation rows are visible from the selected model and the current product's flags. onShow
 * reloads every control from the parameters and, when mInitNeedSend is set, sends both groups.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import android.view.View
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupSpinner
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_fx_fluorescent.*

class FXFluorescentFragment : BaseFXFragment<IControlView, ControlPresenter>(),IControlView {

    companion object {
        /**
         * Stores the effect type under the "type" key of the arguments bundle, so it is kept when
         * Android recreates the fragment.
         */
        fun newInstance(type: EffectType): FXFluorescentFragment {
            val args = Bundle()
            args.putSerializable("type", type)
            val fragment = FXFluorescentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFXName() = "荧光灯"

    override fun setLayoutId() = R.layout.fragment_fx_fluorescent

    private val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Only the Fireworks type hides the pulse row; every other type keeps it as inflated.
        if (mEffectType == EffectType.Fireworks) {
            layoutPulse.visibility = View.GONE
        }
        // pulseRate is used directly as an index into short_pulse_mode, so it must stay within
        // that array's bounds.
        tvHZ.text = AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().pulseRate]
        AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness) { progress, _, isSkip ->
            tvProgressLightness.text = String.format("%s%%", progress)
            // When isSkip is true only the label changes; nothing is stored or sent.
            if (!isSkip) {
                getParams().lightness = progress
                sendData1()
            }
        }
        tvProgressLightness.setOnClickListener {
            // Typed values are limited to 0..100, and the slider is moved to match before the
            // value is stored and sent.
            mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
                sbLightness.setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }
        // CCT progress counts hundreds of kelvin, so a progress of 56 shows "5600K".
        AppUtil.setSeekBarListener(sbCCT, imgMinusCCT, imgPlusCCT) { progress, _, isSkip ->
            tvProgressCCT.text = String.format("%sK", progress * 100)
            if (!isSkip) {
                getParams().colorTemperature = progress
                sendData2()
            }
        }
        tvProgressCCT.setOnClickListener {
            // The popup works in kelvin, so its bounds are the slider range times 100; a range of
            // 25..75 allows 2500..7500.
            mPopNumInput.setData(
                getString(R.string.color_temperature),
                sbCCT.minProgress.toInt() * 100,
                sbCCT.maxProgress.toInt() * 100
            ) {
                // Integer division drops the last two digits, so typing 5650 stores 56 and the
                // label shows 5600K.
                sbCCT.setProgress((it / 100).toFloat())
                getParams().colorTemperature = it / 100
                sendData2()
            }.showPop()
        }
        AppUtil.setSeekBarListener(sbSpeed, imgMinusSpeed, imgPlusSpeed) { progress, _, isSkip ->
            tvProgressSpeed.text = String.format("%s", progress)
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
        AppUtil.setSeekBarListener(sbGN, imgMinusGN, imgPlusGN) { progress, _, isSkip ->
            tvProgressGN.text = String.format("%sG/M", progress)
            if (!isSkip) {
                getParams().gn = progress
                sendData2()
            }
        }
        tvProgressGN.setOnClickListener {
            mPopNumInput.setData(getString(R.string.green_red), -100, 200) {
                sbGN.setProgress(it.toFloat())
                getParams().gn = it
                sendData2()
            }.showPop()
        }
        AppUtil.setSeekBarListener(sbSat, imgMinusSat, imgPlusSat) { progress, _, isSkip ->
            tvProgressSat.text = String.format("%s%%", progress)
            if (!isSkip) {
                getParams().sat = progress
                sendData2()
            }
        }
        tvProgressSat.setOnClickListener {
            mPopNumInput.setData(getString(R.string.sat), 0, 100) {
                sbSat.setProgress(it.toFloat())
                getParams().sat = it
                sendData2()
            }.showPop()
        }
        // The model value decides which colour rows changeModel shows, and it is sent with the
        // sendData2 group.
        tvModel1.setOnClickListener {
            getParams().model = 0
            changeModel()
            sendData2()
        }
        tvModel2.setOnClickListener {
            getParams().model = 1
            changeModel()
            sendData2()
        }
        tvHZ.setOnClickListener { showPulseHZPopup() }
        changeModel()
    }

    private fun showPulseHZPopup(){
        val data = ArrayList<String>()
        // This reads the same array as the tvHZ label, so the chosen index always matches the text
        // shown.
        data.addAll(resources.getStringArray(R.array.short_pulse_mode))
        val spinner = PopupSpinner(mContext())
        spinner.setData(data, mContext().getString(R.string.pulse_rate))
        // The callback receives the picked index, which becomes pulseRate and also selects the
        // label text.
        spinner.setCallback {
            getParams().pulseRate = it
            tvHZ.text = data[it]
            sendData1()
        }
        XPopup.Builder(context)
            .asCustom(spinner)
            .show()
    }

    // Model 0 shows the CCT and G/M rows only when the product allows them and always hides
    // saturation. Model 1 hides CCT and G/M and shows saturation only when isModeShow is true.
    // Rows are never hidden here for a false flag, because onShow sets them from the flags first.
    private fun changeModel() {
        if (getParams().model == 0) {
            tvModel1.isSelected = true
            tvModel2.isSelected = false
            if (BaseApplication.getInstance().mControlProduct?.classifyBean?.ctShow == true) {
                layoutCCT.visibility = View.VISIBLE
            }
            if (BaseApplication.getInstance().mControlProduct?.classifyBean?.gmShow == true) {
                layoutGN.visibility = View.VISIBLE
            }
            layoutSat.visibility = View.GONE
        } else {
            tvModel1.isSelected = false
            tvModel2.isSelected = true
            layoutCCT.visibility = View.GONE
            layoutGN.visibility = View.GONE
            if (BaseApplication.getInstance().mControlProduct?.classifyBean?.isModeShow == true) {
                layoutSat.visibility = View.VISIBLE
            }
        }
    }

    override fun onShow() {
        super.onShow()
        // Under a ControlFragment, only the child it is currently showing refreshes; hidden
        // siblings return at this point.
        if (parentFragment is ControlFragment) {
            if ((parentFragment as ControlFragment).showFragment != this) return
        }
        BaseApplication.getInstance().mControlProduct?.let {
            layoutCCT.visibility = if (it.classifyBean.ctShow) View.VISIBLE else View.GONE
            layoutGN.visibility = if (it.classifyBean.gmShow) View.VISIBLE else View.GONE
            layoutMode.visibility = if (it.classifyBean.isModeShow) View.VISIBLE else View.GONE
            // The slider range comes from the product, and 25..75 is used whenever the product
            // gives no minimum or maximum.
            sbCCT.setRange(
                BaseApplication.getInstance().mControlProduct?.getCCTMin() ?: 25f,
                BaseApplication.getInstance().mControlProduct?.getCCTMax() ?: 75f
            )
        }
        // Without a control object, nothing below is loaded or sent.
        if (BaseApplication.getInstance().control == null) return
        sbLightness.setProgressSafe(getParams().lightness)
        // CCT and G/M progress are restored only when their rows are visible.
        if (layoutCCT.visibility == View.VISIBLE) {
            sbCCT.setProgressSafe(getParams().colorTemperature)
        }
        sbSpeed.progress = getParams().speed
        if (layoutGN.visibility == View.VISIBLE) {
            sbGN.setProgressSafe(getParams().gn)
        }
        sbSat.setProgressSafe(getParams().sat)
        tvHZ.text = AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().pulseRate]
        // This runs after the flag-based visibility above, so model 1 can hide the CCT and G/M
        // rows again.
        changeModel()
        // Sending both groups makes the device match the values just loaded into the controls.
        if (mInitNeedSend) {
            sendData1()
            sendData2()
        }
    }
}
