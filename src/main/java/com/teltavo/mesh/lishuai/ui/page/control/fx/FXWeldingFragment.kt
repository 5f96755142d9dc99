/*
 * Hosts the controls for one light effect: sliders for lightness, CCT, speed, min and GN, a
 * two-way model switch and a hue/saturation picker. Each control writes its value into the shared
 * params object from getParams() and then sends it. Lightness and speed go through sendData1;
 * every other control goes through sendData2. Each value label opens one shared number popup that
 * sets the slider, writes params and sends in a single step. onShow sets which sections are
 * visible and the CCT range from the controlled product, pushes stored params back into the
 * widgets, and calls changeModel to apply the current model.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.hue2Angle
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.widget.huepickup.RingColorPicker
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

class FXWeldingFragment : BaseFXFragment<IControlView, ControlPresenter>(),
    IControlView {
    companion object {
        /**
         * The effect type is passed in the arguments bundle under the key "type", so the framework
         * keeps it when it recreates the fragment.
         */
        fun newInstance(type: EffectType): FXWeldingFragment {
            val fragment = FXWeldingFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * One popup is shared by all five labels and created on first use; each tap calls setData
     * again, so the title, range and callback always belong to the label tapped last.
     */
    private val mPopNumInput: PopupInputNum by lazy {
        PopupInputNum(mContext())
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fx_welding
    }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    /**
     * Wires every control before the final changeModel call, so the first layout already matches
     * the model stored in params.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness),
            requireView().findViewById(R.id.imgMinusLightness),
            requireView().findViewById(R.id.imgPlusLightness)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness)
                .text = "%s%%".format(progress)
            // The label updates on every change, but params are written and sent only when the
            // callback reports isSkip as false.
            if (!isSkip) {
                getParams().lightness = progress
                sendData1()
            }
        }
        // Typed lightness is limited to 0..100. The callback sets the slider, writes params and
        // sends itself rather than relying on the slider listener.
        requireView().findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            val title = getString(R.string.lightness)
            mPopNumInput.setData(title, 0, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }
        // The CCT slider works in hundreds of kelvin: a progress of 32 is labelled 3200K but
        // stored as 32 in colorTemperature.
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbCCT),
            requireView().findViewById(R.id.imgMinusCCT),
            requireView().findViewById(R.id.imgPlusCCT)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressCCT)
                .text = "%sK".format(progress * 100)
            if (!isSkip) {
                getParams().colorTemperature = progress
                sendData2()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressCCT).setOnClickListener {
            val title = getString(R.string.color_temperature)
            // The popup range is the slider range converted to kelvin; with the fallback range
            // 25..75 set in onShow, the popup offers 2500..7500.
            val min = requireView().findViewById<RangeSeekBar>(R.id.sbCCT).minProgress.toInt() * 100
            val max = requireView().findViewById<RangeSeekBar>(R.id.sbCCT).maxProgress.toInt() * 100
            mPopNumInput.setData(title, min, max) {
                requireView().findViewById<RangeSeekBar>(R.id.sbCCT).setProgress(
                    (it / 100).toFloat())
                // Integer division converts back to slider units and drops the last two digits: an
                // entry of 5650 is stored and shown as 56.
                getParams().colorTemperature = it / 100
                sendData2()
            }.showPop()
        }
        AppUtil.setSeekBarListener(
            requireView().findViewById<SeekBar>(R.id.sbSpeed),
            requireView().findViewById(R.id.imgMinusSpeed),
            requireView().findViewById(R.id.imgPlusSpeed)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressSpeed)
                .text = "%s".format(progress)
            if (!isSkip) {
                getParams().speed = progress
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            val title = getString(R.string.speed)
            // Speed uses a plain SeekBar, so the popup sets its Int progress directly; typed
            // values are limited to 0..9.
            mPopNumInput.setData(title, 0, 9) {
                requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = it
                getParams().speed = it
                sendData1()
            }.showPop()
        }
        // The min value is labelled as a percentage.
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbCCTMin),
            requireView().findViewById(R.id.imgMinusCCTMin),
            requireView().findViewById(R.id.imgPlusCCTMin)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressCCTMin)
                .text = "%s%%".format(progress)
            if (!isSkip) {
                getParams().min = progress
                sendData2()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressCCTMin).setOnClickListener {
            val title = getString(R.string.min)
            // The popup allows only 26..45, unlike the slider; like the slider it sends through sendData2.
            mPopNumInput.setData(title, 26, 45) {
                requireView().findViewById<RangeSeekBar>(R.id.sbCCTMin).setProgress(it.toFloat())
                getParams().min = it
                sendData2()
            }.showPop()
        }
        // GN values are labelled with a G/M suffix. The popup accepts -100..100, so negative
        // entries reach params unchanged.
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbGN),
            requireView().findViewById(R.id.imgMinusGN),
            requireView().findViewById(R.id.imgPlusGN)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressGN)
                .text = "%sG/M".format(progress)
            if (!isSkip) {
                getParams().gn = progress
                sendData2()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressGN).setOnClickListener {
            val title = getString(R.string.green_red)
            mPopNumInput.setData(title, -100, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbGN).setProgress(
                    it.toFloat())
                getParams().gn = it
                sendData2()
            }.showPop()
        }
        // Both model buttons refresh visibility before sending, so the layout switches even if the
        // send has no effect.
        requireView().findViewById<I18NTextView>(R.id.tvModel1).setOnClickListener {
            getParams().model = 0
            changeModel()
            sendData2()
        }
        requireView().findViewById<I18NTextView>(R.id.tvModel2).setOnClickListener {
            getParams().model = 1
            changeModel()
            sendData2()
        }
        // The third picker value is ignored; hue and sat are written and sent only when the
        // callback reports isSkip as false.
        initHsv { hue, sat, _, isSkip ->
            if (!isSkip) {
                getParams().hue = hue
                getParams().sat = sat
                sendData2()
            }
        }
        changeModel()
    }

    override fun onShow() {
        super.onShow()
        // When hosted by ControlFragment, a fragment that is not the one currently shown returns
        // here. It then neither rebuilds widgets nor sends its init commands.
        if (parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) return
        // Without a product, visibility and the CCT range are left as they were. The HSV and mode
        // sections share the isModeShow flag.
        BaseApplication.getInstance().mControlProduct?.let {
            requireView().findViewById<ConstraintLayout>(R.id.layoutCCT).visibility =
                if (it.classifyBean.ctShow) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutGN).visibility =
                if (it.classifyBean.gmShow) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutHSV).visibility =
                if (it.classifyBean.isModeShow) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutMode).visibility =
                if (it.classifyBean.isModeShow) View.VISIBLE else View.GONE
            // The range comes from the product's cctMin/cctMax in slider units, falling back to 25
            // and 75 when either is null.
            requireView().findViewById<RangeSeekBar>(R.id.sbCCT)
                .setRange(BaseApplication.getInstance().mControlProduct?.cctMin?:25f,BaseApplication.getInstance().mControlProduct?.cctMax?:75f)
        }
        // Widgets are restored from params only while a control is set; otherwise only
        // refreshHsvData below runs.
        if (BaseApplication.getInstance().control != null) {
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(getParams().lightness)
            // This check sees the visibility just set from the product flags, before changeModel
            // hides sections by model, so a hidden CCT slider keeps its old progress.
            if (requireView().findViewById<ConstraintLayout>(R.id.layoutCCT).visibility == View.VISIBLE) {
                requireView().findViewById<RangeSeekBar>(R.id.sbCCT).setProgressSafe(getParams().colorTemperature)
            }
            requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = getParams().speed
            if (requireView().findViewById<ConstraintLayout>(R.id.layoutGN).visibility == View.VISIBLE) {
                requireView().findViewById<RangeSeekBar>(R.id.sbGN).setProgressSafe(getParams().gn)
            }
            requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).setProgressSafe(getParams().sat)
            requireView().findViewById<RangeSeekBar>(R.id.sbCCTMin).setProgressSafe(getParams().min)
            changeModel()
            // When mInitNeedSend is set, both commands are sent after the widgets are restored, so
            // the device receives the full stored state.
            if (mInitNeedSend) {
                sendData1()
                sendData2()
            }
            // A hue outside 0..360 leaves the ring picker at its current angle instead of
            // converting it through hue2Angle.
            if (getParams().hue in 0..360) {
                requireView().findViewById<RingColorPicker>(R.id.colorPickerView).setAngle(getParams().hue.hue2Angle())
            }
        }
        // This runs even when no control is set.
        refreshHsvData()
    }

    /**
     * Model 0 shows CCT and GN only when their product flags are true and never hides them itself,
     * so a section hidden earlier stays hidden without a product. Any other model hides CCT and GN
     * and shows HSV unless isModeShow is explicitly false; a null product or classifyBean counts
     * as shown.
     */
    private fun changeModel() {
        if (getParams().model == 0) {
            requireView().findViewById<I18NTextView>(R.id.tvModel1).isSelected = true
            requireView().findViewById<I18NTextView>(R.id.tvModel2).isSelected = false
            if (BaseApplication.getInstance().mControlProduct?.classifyBean?.ctShow == true)
                requireView().findViewById<ConstraintLayout>(R.id.layoutCCT).visibility =
                    View.VISIBLE
            if (BaseApplication.getInstance().mControlProduct?.classifyBean?.gmShow == true)
                requireView().findViewById<ConstraintLayout>(R.id.layoutGN).visibility =
                    View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layoutHSV).visibility = View.GONE
        } else {
            requireView().findViewById<I18NTextView>(R.id.tvModel1).isSelected = false
            requireView().findViewById<I18NTextView>(R.id.tvModel2).isSelected = true
            requireView().findViewById<ConstraintLayout>(R.id.layoutCCT).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutGN).visibility = View.GONE
            if (BaseApplication.getInstance().mControlProduct?.classifyBean?.isModeShow != false)
                requireView().findViewById<ConstraintLayout>(R.id.layoutHSV).visibility =
                    View.VISIBLE
        }
    }

    /**
     * Returns a fixed literal rather than a string resource.
     */
    override fun getFXName(): String {
        return "焊接特效"
    }
}
