/*
 * Lets the user tune a colour-temperature sweep effect with four seek bars: lightness, speed, and
 * the upper and lower colour temperature. Each bar can be moved directly or with its minus and
 * plus buttons. Tapping a bar's value label opens a shared popup for typing a number. Both routes
 * write the value into getParams() and call sendData1(). When the page is shown, onShow sets the
 * two temperature ranges, copies the stored parameters back onto the bars and sends once if
 * mInitNeedSend is set.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.CCTMax
import com.teltavo.mesh.lishuai.ui.CCTMin
import com.teltavo.mesh.lishuai.ui.CCTMiddle
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupSpinner
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_fx_cct_sweep.*

class FXCCTSweepFragment: BaseFXFragment<IControlView, ControlPresenter>(), IControlView {

    // Both popups are built on first use and then reused. The one number popup serves all four
    // labels, so each tap calls setData to set its title, bounds and callback again.
    private val mPopupSpinner: PopupSpinner by lazy { PopupSpinner(mContext()) }
    private val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    override fun getFXName()= "色温渐变"

    override fun setLayoutId() = R.layout.fragment_fx_cct_sweep

    override fun initPresenter() = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness) { progress, _, isSkip ->
            tvProgressLightness.text = "%s%%".format(progress)
            // A value is stored and sent only when the update is not skipped.
            if(!isSkip) {
                getParams().lightness = progress
                sendData1()
            }
        }
        tvProgressLightness.setOnClickListener {
            // Typed lightness is bounded to 0..100. The callback moves the bar and also stores and
            // sends the value itself.
            mPopNumInput.setData(getString(R.string.lightness),0,100){
                value ->
                sbLightness.setProgress(value)
                getParams().lightness = value
                sendData1()

            }.showPop()
        }
        AppUtil.setSeekBarListener(sbSpeed, imgMinusSpeed, imgPlusSpeed) { progress, _, isSkip ->
            tvProgressSpeed.text = "%s".format(progress)
            if(!isSkip) {
                getParams().speed = progress
                sendData1()
            }
        }

        tvProgressSpeed.setOnClickListener {
            // Typed speed is bounded to 0..9 and, as with lightness, is stored and sent from the
            // callback.
            mPopNumInput.setData(getString(R.string.speed),0,9){
                value ->
                sbSpeed.setProgress(value)
                getParams().speed = value
                sendData1()
            }.showPop()
        }
        // CCT bars work in units of 100K
        AppUtil.setSeekBarListener(sbCCTMax, imgMinusCCTMax, imgPlusCCTMax) { progress, _, isSkip ->
            tvProgressCCTMax.text = "%sK".format(progress* 100)
            if(!isSkip) {
                getParams().max = progress
                sendData1()
            }
        }

        tvProgressCCTMax.setOnClickListener {
            // Typed maximum is bounded to 46..75, which the label shows as 4600K to 7500K.
            mPopNumInput.setData(getString(R.string.max),46,75){
                value ->
                sbCCTMax.setProgress(value)
                getParams().max = value
                sendData1()
            }.showPop()
        }
        AppUtil.setSeekBarListener(sbCCTMin, imgMinusCCTMin, imgPlusCCTMin) { progress, _, isSkip ->
            tvProgressCCTMin.text = "%sK".format(progress* 100)
            if(!isSkip) {
                getParams().min = progress
                sendData1()
            }
        }

        tvProgressCCTMin.setOnClickListener {
            // Typed minimum is bounded to 26..45, shown as 2600K to 4500K, so it stays below the
            // lowest typed maximum.
            mPopNumInput.setData(getString(R.string.min),26,45){
                value ->
                sbCCTMin.setProgress(value)
                getParams().min = value
                sendData1()
            }.showPop()
        }


    }



    override fun onShow() {
        super.onShow()
        // Inside a ControlFragment, only the page that is currently showing refreshes. With any
        // other parent, the refresh runs.
        if(parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) return

        // The minimum bar ends at CCTMiddle and the maximum bar starts one above it, so the two
        // ranges never overlap. The ranges are set before any stored value is applied.
        sbCCTMin.setRange(CCTMin, CCTMiddle)
        sbCCTMax.setRange(CCTMiddle + 1, CCTMax)
        if(BaseApplication.getInstance().control != null) {
            sbLightness.setProgressSafe(getParams().lightness)
            sbSpeed.setProgress(getParams().speed)
            sbCCTMax.setProgressSafe(getParams().max)
            sbCCTMin.setProgressSafe(getParams().min)
            // Sending happens only inside this branch, so without a control object nothing is
            // sent.
            if(mInitNeedSend) {
                sendData1()
            }
        }
        // Applies the stored values to the bars again whether or not a control object exists, and
        // drops any exception thrown here.
        runCatching {
            sbLightness.setProgressSafe(getParams().lightness)
            sbSpeed.setProgress(getParams().speed)
            sbCCTMax.setProgressSafe(getParams().max)
            sbCCTMin.setProgressSafe(getParams().min)
        }
    }

    companion object {
        /**
         * The effect type goes into the arguments as a Serializable under the key "type", with
         * CCTSweep as the default.
         */
        fun newInstance(type: EffectType = EffectType.CCTSweep): FXCCTSweepFragment {
            return FXCCTSweepFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable("type", type)
                arguments = bundle
            }
        }
    }
}
