/*
 * Builds the settings page for one light effect. Seek bars, plus and minus buttons, and typed
 * number pop-ups edit lightness, colour temperature, speed, green/magenta, model, and hue and
 * saturation, all held in getParams(). Each edit writes its field and then calls sendData1
 * (lightness, speed) or sendData2 (CCT, G/M, model, hue/sat). changeModel switches between model 0
 * (CCT and G/M panels) and any other model (HSV panel). onShow applies the product's flags,
 * restores the controls from the stored params and may send both data sets.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import android.util.Log
import android.view.View
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.hue2Angle
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_fx_pulsing.*

class FXPulsingFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {
  override fun initPresenter(): ControlPresenter = ControlPresenter()
  override fun setLayoutId(): Int = R.layout.fragment_fx_pulsing

  // Wires each control once. Every seek-bar listener updates its label, and a tap on the label
  // opens a pop-up that sets the bar and the param, then sends.
  override fun initLayoutAfter(savedInstanceState: Bundle?) {
    AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness) { progress, _, isSkip ->
      Log.e("getParams","$mEffectType sbLightness $progress")
      tvProgressLightness.text = String.format("%s%%", progress)
      // Skipped updates only change the label; the release callback also stores and sends the
      // value.
      if (!isSkip) {
        getParams().lightness = progress
        sendData1()
      }
    }
    tvProgressLightness.setOnClickListener {
      // The typed value is limited to 0..100 and reaches the callback as an integer.
      mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
        sbLightness.setProgress(it.toFloat())
        getParams().lightness = it
        sendData1()
      }.showPop()
    }
    // The CCT seek bar holds the color temperature in hundreds of kelvin
    AppUtil.setSeekBarListener(sbCCT, imgMinusCCT, imgPlusCCT) { progress, _, isSkip ->
      Log.e("getParams","$mEffectType sbCCT $progress")
      // The label shows kelvin: progress 56 shows as "5600K".
      tvProgressCCT.text = String.format("%sK", progress * 100)
      if (!isSkip) {
        getParams().colorTemperature = progress
        sendData2()
      }
    }
    tvProgressCCT.setOnClickListener {
      // The pop-up works in kelvin, with the bar's min and max times 100 (25..75 becomes
      // 2500..7500). The typed value is divided by 100 with integer division, so 5649 stores 56.
      mPopNumInput.setData(getString(R.string.color_temperature), sbCCT.minProgress.toInt() * 100, sbCCT.maxProgress.toInt() * 100) {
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
      // Speed entry is limited to 0..9.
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
      // The green/magenta range is -100..100.
      mPopNumInput.setData(getString(R.string.green_red), -100, 100) {
        sbGN.setProgress(it.toFloat())
        getParams().gn = it
        sendData2()
      }.showPop()
    }

    // The model is set and the panels refreshed before sending, so the visible panel matches the
    // sent model.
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

    // Hue and saturation are stored and sent only when the update is not skipped; the third value
    // is ignored.
    initHsv { progressHue, progressSat, _, isSkip ->
      if (!isSkip) {
        getParams().hue = progressHue
        getParams().sat = progressSat
        sendData2()
      }

    }

    // Applies the initial model's tab selection and panel visibility.
    changeModel()
  }

  // Model 0 selects the first tab and shows CCT or G/M only when their product flag is true; this
  // method never hides them in that branch. Any other model hides both and shows HSV unless
  // isModeShow is false, so a null flag still shows it.
  private fun changeModel(){
    if (getParams().model == 0) {
      tvModel1.setSelected(true)
      tvModel2.setSelected(false)

      if (BaseApplication.getInstance().mControlProduct?.classifyBean?.ctShow == true) {
        layoutCCT.visibility = View.VISIBLE
      }
      if (BaseApplication.getInstance().mControlProduct?.classifyBean?.gmShow == true) {
        layoutGN.visibility = View.VISIBLE
      }
      layoutHSV.visibility = View.GONE

    } else {
      tvModel1.setSelected(false)
      tvModel2.setSelected(true)
      layoutCCT.visibility = View.GONE
      layoutGN.visibility = View.GONE
      if (BaseApplication.getInstance().mControlProduct?.classifyBean?.isModeShow != false) {
        layoutHSV.visibility = View.VISIBLE
      }
    }
  }
  // Created on first use and shared by all four number pop-ups.
  private val mPopNumInput: PopupInputNum by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PopupInputNum(mContext()) }

  // Returns early when the parent ControlFragment is showing a different child, so only the
  // visible effect page refreshes and sends.
  override fun onShow() {
    super.onShow()
    if (parentFragment != null && parentFragment is ControlFragment) {
      val controlFragment = (parentFragment as ControlFragment)
      if (controlFragment.showFragment !== this) {
        return
      }
    }
    val productBean = BaseApplication.getInstance().mControlProduct
    if(productBean != null) {
      // A true product flag shows a panel and a null or false flag hides it; both the HSV and mode
      // layouts follow isModeShow.
      layoutCCT.visibility = if (productBean.classifyBean.ctShow == true) View.VISIBLE else View.GONE
      layoutGN.visibility = if (productBean.classifyBean.gmShow == true) View.VISIBLE else View.GONE
      layoutHSV.visibility = if (productBean.classifyBean.isModeShow == true) View.VISIBLE else View.GONE
      layoutMode.visibility = if (productBean.classifyBean.isModeShow == true) View.VISIBLE else View.GONE

      if (productBean.classifyBean.ctShow == true) {
        // Falls back to a 25..75 range, shown as 2500K..7500K, when the product has no cctMin or
        // cctMax.
        sbCCT.setRange(BaseApplication.getInstance().mControlProduct?.cctMin?:25.0f, BaseApplication.getInstance().mControlProduct?.cctMax?:75.0f)
      }
    }
    // With no active control, the method stops after the layout pass, leaving the bars unchanged
    // and sending nothing.
    if (BaseApplication.getInstance().control == null) {
      return
    }
    Log.e("getParams","$mEffectType onShow L=${getParams().lightness} CCT=${getParams().colorTemperature}")


    sbLightness.setProgressSafe(getParams().lightness)
    // CCT and G/M are restored only when their panel is visible; hidden panels keep their current
    // bar positions.
    if (layoutCCT.visibility == View.VISIBLE) {
      sbCCT.setProgressSafe(getParams().colorTemperature)
    }
    sbSpeed.setProgress(getParams().speed)

    if (layoutGN.visibility == View.VISIBLE) {
      sbGN.setProgressSafe(getParams().gn)
    }
    seekbarSat.setProgressSafe(getParams().sat)
    // Runs after the flag-based pass and may show or hide the CCT, G/M and HSV panels again to
    // match the model.
    changeModel()

    // Both data sets are sent only when mInitNeedSend is set.
    if(mInitNeedSend){
      sendData1()
      sendData2()
    }

    // Only a hue within 0..360 moves the colour wheel; otherwise the wheel keeps its angle.
    if (getParams().hue in 0..360) {
      colorPickerView.setAngle(getParams().hue.hue2Angle())
    }
    refreshHsvData()
  }

  override fun getFXName(): String {
    // The display name depends on the first byte of mCodeBytes, and any byte not listed gets the
    // last name.
    return when (mCodeBytes[0].toInt()) {
      0x4C -> "烟花"
      0x43 -> "爆炸"
      0x32 -> "呼吸"
      0x46 -> "闪烁"
      else -> "脉冲"
    }
  }

  companion object {
    /**
     * The effect type is stored in the fragment's arguments under the key "type".
     */
    fun newInstance(type: EffectType): FXPulsingFragment {
      val fragment = FXPulsingFragment()
      val bundle = Bundle()
      bundle.putSerializable("type", type)
      fragment.arguments = bundle
      return fragment
    }
  }
}
