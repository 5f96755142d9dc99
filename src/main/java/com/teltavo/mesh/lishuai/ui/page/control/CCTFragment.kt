/*
 * Runs a white-light control screen with lightness, colour temperature and green/magenta seek
 * bars, preset buttons, a number-input popup, an on/off switch and four dimmer-profile tags. All
 * of these edit one shared CCTParams in mParams, and most edits send the whole object through
 * ControlPresenter.sendCCT. onShow must run before use: it loads the product's CCT range, preset
 * values and visible sections, then adopts the control's saved cct as mParams and moves the views
 * to match. When the tab is hidden, onTabChange stores mParams back on the control.
 */
package com.teltavo.mesh.lishuai.ui.page.control

import android.os.Bundle
import android.util.Log
import android.view.View
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.config.MenuEnum
import com.teltavo.mesh.lishuai.entity.config.MenuItemParams
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_cct.*

class CCTFragment : BaseMeshFragment<IControlView, ControlPresenter>(), IControlView {
    // Replaced in onShow by the control's cct, so the seek bars, presets and popups all edit that
    // object.
    var mParams = CCTParams()
    // One popup serves lightness, CCT and G/M; each setData call sets a new title, range and
    // callback before showPop.
    private val mPopNumInput by lazy {
        PopupInputNum(mContext())
    }
    // Preset CCT values in hundreds of Kelvin, so 32 is labelled 3200K; onShow overwrites them
    // from the product's fixed keys.
    private val mCCTFixed = arrayOf(32, 56, 65)
    override fun initPresenter() = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The switch starts on until onShow reads the control's real onOff.
        switchLight.isSelected = true
        // While the light is off, taps are ignored. Passing the label itself to resetLightPresets
        // clears all five preset highlights, because a typed value matches no preset.
        tvProgressLightness.setOnClickListener { view ->
            if (!switchLight.isSelected) return@setOnClickListener
            val s = getString(R.string.lightness)
            mPopNumInput.setData(s, 0, 100) {
                sbLightnessCCT.setProgress(it.toFloat())
                mParams.lightness = it
                mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
                //气泡显示改变后重置选择状态
                resetLightPresets(view)
            }.showPop()
        }
        // Each lightness preset follows the same steps: ignore the tap while off, move the bar,
        // store the value, send, then highlight only this preset.
        tvLightness1.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbLightnessCCT.setProgressSafe(0)
            mParams.lightness = 0
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetLightPresets(it)
        }
        tvLightness2.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbLightnessCCT.setProgress(25f)
            mParams.lightness = 25
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetLightPresets(it)
        }
        tvLightness3.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbLightnessCCT.setProgress(50f)
            mParams.lightness = 50
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetLightPresets(it)
        }
        tvLightness4.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbLightnessCCT.setProgress(75f)
            mParams.lightness = 75
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetLightPresets(it)
        }
        tvLightness5.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbLightnessCCT.setProgress(100f)
            mParams.lightness = 100
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetLightPresets(it)
        }
        // Profile indexes run 0 to 3; dimmerProfileChange itself ignores taps while the light is
        // off.
        lineTag1.setOnClickListener {
            dimmerProfileChange(0, true)
        }
        lineTag2.setOnClickListener {
            dimmerProfileChange(1, true)
        }
        lineTag3.setOnClickListener {
            dimmerProfileChange(2, true)
        }
        lineTag4.setOnClickListener {
            dimmerProfileChange(3, true)
        }
        // Reads mCCTFixed rather than a literal, so after onShow the preset sends the product's
        // configured value.
        tvCCT1.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbCCT.setProgress(mCCTFixed[0].toFloat())
            mParams.colorTemperature = mCCTFixed[0]
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetCCTPresets(tvCCT1)
        }
        tvCCT2.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbCCT.setProgress(mCCTFixed[1].toFloat())
            mParams.colorTemperature = mCCTFixed[1]
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetCCTPresets(tvCCT2)
        }
        tvCCT3.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            sbCCT.setProgress(mCCTFixed[2].toFloat())
            mParams.colorTemperature = mCCTFixed[2]
            mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            //气泡显示改变后重置选择状态
            resetCCTPresets(tvCCT3)
        }
        // Default range of 2500K to 7500K in hundreds of Kelvin; onShow replaces it with the
        // product's cctMin and cctMax.
        sbCCT.setRange(25f, 75f)
        // The label always updates, for example p = 40 gives "4000K". Only when isSkip is false
        // does the value reach mParams and get sent.
        AppUtil.setSeekBarListener(sbCCT, imgMcct, imgPcct) { p, _, isSkip ->
            tvProgressCCT.text = "%sK".format(p * 100)
            Log.e("sbCCT", "sbCCT>>>${p}")
            if (!isSkip) {
                mParams.colorTemperature = p
                mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
                //气泡显示改变后重置选择状态
                resetCCTPresets(sbCCT)
            }
        }
        tvProgressCCT.setOnClickListener { view ->
            if (!switchLight.isSelected) return@setOnClickListener
            val s = getString(R.string.color_temperature)
            // With the bar range 25..75, the popup accepts 2500..7500. The integer division below
            // truncates, so 4567 becomes 45 and is stored as 4500K.
            mPopNumInput.setData(s, sbCCT.minProgress.toInt() * 100, sbCCT.maxProgress.toInt() * 100) {
                // the popup works in Kelvin, the seek bar in hundreds of Kelvin
                val p = it / 100
                sbCCT.setProgress(p.toFloat())
                mParams.colorTemperature = p
                mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
                //气泡显示改变后重置选择状态
                resetCCTPresets(view)
            }.showPop()
        }
        // The G/M offset is symmetric around 0; there are no G/M presets to reset.
        sbGN.setRange(-100f, 100f)
        AppUtil.setSeekBarListener(sbGN, imgMgn, imgPgn) { p, _, isSkip ->
            tvProgressGN.text = "%sG/M".format(p)
            if (!isSkip) {
                mParams.gn = p
                mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            }
        }
        sbLightnessCCT.setRange(0f, 100f)
        // For example, p = 40 is shown as "40%" and, unless isSkip is set, is sent and clears the
        // lightness preset highlight.
        AppUtil.setSeekBarListener(sbLightnessCCT, imgMinusLightness, imgPlusLightness) { p, _, isSkip ->
            tvProgressLightness.text = "%s%%".format(p)
            Log.e("sbLightnessCCT", "sbLightness>>>${p}")
            if (!isSkip) {
                mParams.lightness = p
                mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
                //气泡显示改变后重置选择状态
                resetLightPresets(sbLightnessCCT)
            }
        }
        tvProgressGN.setOnClickListener {
            if (!switchLight.isSelected) return@setOnClickListener
            val s = getString(R.string.green_red)
            mPopNumInput.setData(s, -100, 100) {
                sbGN.setProgress(it.toFloat())
                mParams.gn = it
                mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
            }.showPop()
        }
        // Toggles the switch, records onOff on the control, and enables or disables all three
        // bars. The panel is dimmed to half alpha while off. The on/off state is sent through
        // sendLightSwitch, not sendCCT.
        switchLight.setOnClickListener {
            switchLight.isSelected = !switchLight.isSelected
            BaseApplication.getInstance().control?.onOff = switchLight.isSelected
            sbLightnessCCT.isEnabled = switchLight.isSelected
            sbCCT.isEnabled = switchLight.isSelected
            sbGN.isEnabled = switchLight.isSelected
            layout.alpha = if (switchLight.isSelected) 1.0f else 0.5f
            mPresenter.sendLightSwitch(BaseApplication.getInstance().control, switchLight.isSelected)
        }
        // Runs after every listener is attached, so the restored state lands on fully wired views.
        onShow()
    }

    // Highlights only the preset that equals view. Any other view, such as the seek bar, the label
    // or the layout, clears all three.
    fun resetCCTPresets(view: View) {
        tvCCT1.isSelected = tvCCT1 == view
        tvCCT2.isSelected = tvCCT2 == view
        tvCCT3.isSelected = tvCCT3 == view
    }

    // Same rule for the five lightness presets.
    fun resetLightPresets(view: View) {
        tvLightness1.isSelected = tvLightness1 == view
        tvLightness2.isSelected = tvLightness2 == view
        tvLightness3.isSelected = tvLightness3 == view
        tvLightness4.isSelected = tvLightness4 == view
        tvLightness5.isSelected = tvLightness5 == view
    }

    override fun setLayoutId() = R.layout.fragment_cct
    override fun onShow() {
        super.onShow()
        // Passing the layout clears every preset highlight each time the page is shown.
        resetCCTPresets(layout)
        resetLightPresets(layout)
        // Skipped when no product is set, leaving the default range, presets and section
        // visibility.
        BaseApplication.getInstance().mControlProduct?.let { product ->
            sbLightnessCCT.isEnabled = BaseApplication.getInstance().control?.onOff ?: true
            sbCCT.setRange(product.cctMin.toFloat(), product.cctMax.toFloat())
            // Parks the CCT bar at the product minimum before any saved value is restored below.
            sbCCT.setProgressSafe(product.cctMin)

            // Uses the first white-light menu item. A missing key keeps that preset's default
            // value and label; for example, key1 = 30 sets preset 1 to 30 and labels it 3000K.
            val menu =
                product.menuItemParams.find { menuItemParams: MenuItemParams -> menuItemParams.menuType == MenuEnum.whiteLight }
                    ?.colorTemperature
            menu?.let {
                val key1 = it.fixed["key1"]
                if (key1 != null) {
                    mCCTFixed[0] = key1
                    tvCCT1.text = "${key1 * 100}K"
                }
                val key2 = it.fixed["key2"]
                if (key2 != null) {
                    mCCTFixed[1] = key2
                    tvCCT2.text = "${key2 * 100}K"
                }
                val key3 = it.fixed["key3"]
                if (key3 != null) {
                    mCCTFixed[2] = key3
                    tvCCT3.text = "${key3 * 100}K"
                }
            }
            // These visibility flags also decide below whether the saved CCT and G/M values are
            // restored.
            layoutCCT.visibility = if (product.classifyBean.ctShow) View.VISIBLE else View.GONE
            layoutGN.visibility = if (product.classifyBean.gmShow) View.VISIBLE else View.GONE
        }
        // Marks the control as being in CCT mode and adopts its cct, so later edits and the
        // tab-hide write-back use that object.
        BaseApplication.getInstance().control?.let {
            it.controlModel = ControlModel.CCT
            mParams = it.cct
            sbLightnessCCT.setProgressSafe(mParams.lightness)
            if (layoutCCT.visibility == View.VISIBLE) {
                sbCCT.setProgressSafe(mParams.colorTemperature) //上一次调整的CCT
            }
            if (layoutGN.visibility == View.VISIBLE) {
                sbGN.setProgressSafe(mParams.gn)
            }
            switchLight.isSelected = BaseApplication.getInstance().control?.onOff ?: true
            // Alpha follows the lightness bar's enabled state, which is set only in the product
            // block above or by the switch.
            layout.alpha = if (sbLightnessCCT.isEnabled) 1.0f else 0.5f
            // needSend is false, so restoring the profile only updates the tags. While the light
            // is off, even that is skipped and the old highlight stays.
            dimmerProfileChange(mParams.dimmerProfile, false)
            Log.e("sbLightnessCCT", "mParams.lightness>>>${mParams.lightness}")
        }
    }

    override fun onTabChange(isShow: Boolean) {
        super.onTabChange(isShow)
        if (!isShow) {
            // Writes the edited params back so the next onShow restores them.
            BaseApplication.getInstance().control?.cct = mParams
        }
    }


    // Stores any index, but only 0 to 3 highlight a tag; other values leave every tag unselected.
    private fun dimmerProfileChange(dimmerProfile: Int, needSend: Boolean) {
        if (!switchLight.isSelected) return
        mParams.dimmerProfile = dimmerProfile
        lineTag1.isSelected = dimmerProfile == 0
        lineTag2.isSelected = dimmerProfile == 1
        lineTag3.isSelected = dimmerProfile == 2
        lineTag4.isSelected = dimmerProfile == 3
        if (needSend) mPresenter.sendCCT(BaseApplication.getInstance().control, mParams)
    }

}
