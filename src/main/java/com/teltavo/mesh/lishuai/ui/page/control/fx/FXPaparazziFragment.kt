/*
 * Provides the settings page for one lighting effect: sliders, number popups and spinner lists
 * that edit the shared effect parameters returned by getParams(). Slider moves and typed numbers
 * change lightness, colour temperature, speed and the green/magenta value, and each change is sent
 * through sendData1. Flash type, pulse rate and pulse count are picked from spinner lists and sent
 * through sendData2. initLayoutAfter wires the listeners. onShow sets which rows are visible from
 * the product being controlled, copies stored values back onto the controls, and can send both
 * groups at once.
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
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupSpinner
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import kotlinx.android.synthetic.main.fragment_fx_paparazzi.*

/**
 * 狗仔队
 */
class FXPaparazziFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {
    companion object {
        /**
         * The effect type is stored under the key "type" in the arguments bundle, with Paparazzi
         * used when the caller passes none.
         */
        fun newInstance(type: EffectType = EffectType.Paparazzi): FXPaparazziFragment {
            val fragment = FXPaparazziFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getFXName(): String {
        return "狗仔队"
    }

    override fun setLayoutId() = R.layout.fragment_fx_paparazzi

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The stored index picks the label straight from the string array, so flashType must stay
        // within that array's bounds.
        tvFlashType.text = AppUtil.getStringArray(R.array.flash_type)[getParams().flashType]

        tvPulse.text = AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().pulseRate]

        // The count is shown as longPulseCount + 2 because the pulse-count spinner offers 2 to 4
        // and stores the list position, so a stored 1 shows as 3.
        tvPulseCount.text = String.format("%s%s", getParams().longPulseCount + 2, getString(R.string.pulse_count_z))

        AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness) { progress, _, isSkip ->
            tvProgressLightness.text = String.format("%s%%", (progress))
            // The value is stored and sent only when isSkip is false; the label above updates in
            // every case.
            if (!isSkip) {
                getParams().lightness = progress
                sendData1()
            }
        }

        tvProgressLightness.setOnClickListener {
            // One lazily created popup is shared by all four value labels, and each click calls
            // setData again to give it its own title, range and callback.
            mPopNumInput
                    .setData(getString(R.string.lightness), 0, 100) { value ->
                        sbLightness.setProgressSafe(value)
                        getParams().lightness = value
                        sendData1()
                    }
                    .showPop()
        }


        AppUtil.setSeekBarListener(sbCCT, imgMinusCCT, imgPlusCCT) { progress, _, isSkip ->
            tvProgressCCT.text = String.format("%sK", progress * 100)
            if (!isSkip) {
                getParams().colorTemperature = progress
                sendData1()
            }
        }

        tvProgressCCT.setOnClickListener {
            mPopNumInput
                    .setData(getString(R.string.color_temperature), sbCCT.getMinProgress().toInt() * 100, sbCCT.getMaxProgress().toInt() * 100) { value ->
                        sbCCT.setProgress((value / 100).toFloat())
                        getParams().colorTemperature = value / 100
                        sendData1()
                    }
                    .showPop()
        }

        AppUtil.setSeekBarListener(sbSpeed, imgMinusSpeed, imgPlusSpeed) { progress, _, isSkip ->
            tvProgressSpeed.text = String.format("%s", progress)
            if (!isSkip) {
                getParams().speed = progress
                sendData1()
            }
        }

        tvProgressSpeed.setOnClickListener {
            mPopNumInput
                    .setData(getString(R.string.speed), 0, 9) { value ->
                        sbSpeed.progress = value
                        getParams().speed = value
                        sendData1()
                    }
                    .showPop()
        }

        AppUtil.setSeekBarListener(sbGN, imgMinusGN, imgPlusGN) { progress, _, isSkip ->
            tvProgressGN.text = String.format("%sG/M", (progress))
            if (!isSkip) {
                getParams().gn = progress
                sendData1()
            }
        }

        tvProgressGN.setOnClickListener {
            mPopNumInput
                    .setData(getString(R.string.green_red), -100, 100) { value ->
                        sbGN.setProgress(value.toFloat())
                        getParams().gn = value
                        sendData1()
                    }
                    .showPop()
        }

        tvFlashType.setOnClickListener {
            val list: MutableList<String> = mutableListOf()
            val names = resources.getStringArray(R.array.flash_type)
            list.addAll(names)
            val spinner = PopupSpinner(mContext())
            spinner.setData(list, mContext().getString(R.string.flash_type))
            // Only the position in the list is stored. The label text comes from the same list, so
            // the two stay in step.
            spinner.setCallback { position ->
                getParams().flashType = position
                tvFlashType.text = list[position]
                sendData2()
            }
            XPopup.Builder(context).asCustom(spinner).show()
        }

        tvPulse.setOnClickListener {
            val list: MutableList<String> = mutableListOf()
            val names = resources.getStringArray(R.array.short_pulse_mode)
            list.addAll(names)
            val spinner = PopupSpinner(mContext())
            spinner.setData(list, mContext().getString(R.string.pulse_rate))
            spinner.setCallback { position ->
                getParams().pulseRate = position
                tvPulse.text = list[position]
                sendData2()
            }
            XPopup.Builder(context).asCustom(spinner).show()
        }

        tvPulseCount.setOnClickListener {
            val list: MutableList<String> = mutableListOf()
            // The list holds three entries for 2, 3 and 4 pulses, so the position stored at 161 is
            // the count minus 2.
            for (i in 2..4) {
                list.add(String.format("%s%s", i, getString(R.string.pulse_count_z)))
            }
            val spinner = PopupSpinner(mContext())
            spinner.setData(list, mContext().getString(R.string.pulse_count))
            spinner.setCallback { position ->
                getParams().longPulseCount = position
                tvPulseCount.text = list[position]
                sendData2()
            }
            XPopup.Builder(context).asCustom(spinner).show()
        }
    }

    private val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    override fun onShow() {
        super.onShow()

        val parent = parentFragment
        if (parent is ControlFragment) {
            // If the parent is a ControlFragment that is showing a different child, nothing is
            // updated. A parent of any other type does not stop the update.
            if (parent.showFragment != this) return
        }

        val product = BaseApplication.getInstance().mControlProduct
        if (product != null) {
            // Visibility is set here before the restore block below, because that block reads it
            // to decide whether to set the CCT and GN sliders. If there is no product, the rows
            // keep whatever visibility they had.
            layoutCCT.visibility = if (product.classifyBean.ctShow) View.VISIBLE else View.GONE
            layoutGN.visibility = if (product.classifyBean.gmShow) View.VISIBLE else View.GONE
            // If the product gives no limits, the range falls back to 25 to 75, which the label
            // shows as 2500K to 7500K.
            sbCCT.setRange(
                    BaseApplication.getInstance().mControlProduct?.cctMin ?: 25f,
                    BaseApplication.getInstance().mControlProduct?.cctMax ?: 75f
            )
        }

        // Controls are restored only when a control object exists; otherwise they keep their
        // current positions.
        if (BaseApplication.getInstance().control != null) {
            sbLightness.setProgressSafe(getParams().lightness)

            if (layoutCCT.visibility == View.VISIBLE) {
                sbCCT.setProgressSafe(getParams().colorTemperature)
            }

            sbSpeed.setProgress(getParams().speed)

            if (layoutGN.visibility == View.VISIBLE) {
                sbGN.setProgressSafe(getParams().gn)
            }

            // The labels are rebuilt from the stored indices the same way as in initLayoutAfter,
            // so they match after the parameters change elsewhere.
            tvFlashType.text = AppUtil.getStringArray(R.array.flash_type)[getParams().flashType]

            tvPulse.text = AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().pulseRate]

            tvPulseCount.text = String.format("%s%s", getParams().longPulseCount + 2, getString(R.string.pulse_count_z))

            // When mInitNeedSend is set, both parameter groups are sent once, continuous values
            // first and spinner choices second.
            if (mInitNeedSend) {
                sendData1()
                sendData2()
            }
        }
    }
}
