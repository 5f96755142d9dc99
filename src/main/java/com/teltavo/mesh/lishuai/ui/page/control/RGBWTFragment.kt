/*
 * Drives an RGBWT light from one screen. Every seek bar, numeric popup, hue bar and preset swatch
 * writes into the shared mRGBWTParams, then passes that whole object and the application's current
 * control to the presenter's sendRGBWT. The power switch works differently: it flips the control's
 * onOff, sends sendLightSwitch and calls changeOnOff to dim and disable the inputs. onShow loads
 * the control's stored rgbwt into the views, and onTabChange writes mRGBWTParams back when the tab
 * hides, so the values survive tab switches. Preset swatch colors are loaded from and saved
 * through AppUtil under this fragment's tag.
 */
package com.teltavo.mesh.lishuai.ui.page.control

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.widget.PresetColorView
import com.teltavo.mesh.lishuai.ui.widget.huepickup.ColorUnit
import com.teltavo.mesh.lishuai.util.AppUtil
import kotlinx.android.synthetic.main.fragment_rgbwt.*

class RGBWTFragment : BaseMeshFragment<IControlView, ControlPresenter>(),
    IControlView {

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_rgbwt
    }

    // One lazily built popup serves lightness, R, G and B. Each setData call sets its title, range
    // and callback again before showing, so one field's limits never carry over to another.
    private val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    // Holds the values every send uses. It starts as a default RGBWTParams and is replaced by the
    // control's rgbwt in onShow when a control exists.
    var mRGBWTParams = RGBWTParams()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        // The label shows a percent, for example 40 becomes "40%".
        AppUtil.setSeekBarListener(sbLightness, imgMinusLightness, imgPlusLightness) { value, _, isSkip ->
            tvProgressLightness.text = String.format("%s%%", value)
            // When isSkip is true only the label changes; params are not touched and nothing is
            // sent.
            if (isSkip.not()) {
                mRGBWTParams.lightness = value
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        tvProgressLightness.setOnClickListener {
            // Lightness input is bounded 0 to 100. The chosen number is put on the bar and sent
            // directly here, not through the bar's listener.
            mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
                sbLightness.setProgress(it)
                mRGBWTParams.lightness = it
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }.showPop()
        }

        switchLight.visibility = View.VISIBLE
        // The selection is flipped first, so the control's onOff, the sent switch state and
        // changeOnOff all read the new value.
        switchLight.setOnClickListener {
            switchLight.isSelected = switchLight.isSelected.not()
            BaseApplication.getInstance().control?.onOff = switchLight.isSelected
            mPresenter.sendLightSwitch(BaseApplication.getInstance().control, switchLight.isSelected)
            changeOnOff()
        }

        AppUtil.setSeekBarListener(seekbarR) { value, _, isSkip ->
            tvProgressR.text = String.format("%S", value)
            if (isSkip.not()) {
                mRGBWTParams.r = value
                // The preview takes RGBWTParams.color after r is stored, so it shows the new red
                // with the current green and blue.
                cvColor.setCardBackgroundColor(mRGBWTParams.color)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        layoutR.setOnClickListener {
            // R, G and B inputs allow 0 to 255, unlike the 0 to 100 range for lightness.
            mPopNumInput.setData(getString(R.string.label_r), 0, 255) {
                seekbarR.setProgress(it)
                mRGBWTParams.r = it
                cvColor.setCardBackgroundColor(mRGBWTParams.color)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }.showPop()
        }

        AppUtil.setSeekBarListener(seekbarG) { value, _, isSkip ->
            tvProgressG.text = String.format("%S", value)
            if (isSkip.not()) {
                mRGBWTParams.g = value
                cvColor.setCardBackgroundColor(mRGBWTParams.color)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        layoutG.setOnClickListener {
            mPopNumInput.setData(getString(R.string.label_g), 0, 255) {
                seekbarG.setProgress(it)
                mRGBWTParams.g = it
                cvColor.setCardBackgroundColor(mRGBWTParams.color)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }.showPop()
        }

        AppUtil.setSeekBarListener(seekbarB) { value, _, isSkip ->
            tvProgressB.text = String.format("%S", value)
            if (isSkip.not()) {
                mRGBWTParams.b = value
                cvColor.setCardBackgroundColor(mRGBWTParams.color)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        layoutB.setOnClickListener {
            mPopNumInput.setData(getString(R.string.label_b), 0, 255) {
                seekbarB.setProgress(it)
                mRGBWTParams.b = it
                cvColor.setCardBackgroundColor(mRGBWTParams.color)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }.showPop()
        }

        AppUtil.setSeekBarListener(seekbarW) { value, _, isSkip ->
            tvProgressW.text = String.format("%S", value)
            if (isSkip.not()) {
                // W and T only change their own params fields and never touch the color preview
                // card.
                mRGBWTParams.w = value
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        AppUtil.setSeekBarListener(seekbarT) { value, _, isSkip ->
            tvProgressT.text = String.format("%S", value)
            if (isSkip.not()) {
                mRGBWTParams.t = value
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        AppUtil.setSeekBarListener(seekbarColor) { value, _, isSkip ->
            val color = ColorUnit.HSVToColor(255, value, 1f, 1f)
            // The color is built from the bar value with fixed 255 and 1f arguments, then split
            // into its red, green and blue parts.
            cvColor.setCardBackgroundColor(color)
            val r = ColorUnit.red(color)
            val g = ColorUnit.green(color)
            val b = ColorUnit.blue(color)
            // The preview above always updates, but r, g, b, their bars and the send only happen
            // when isSkip is false.
            if (isSkip.not()) {
                mRGBWTParams.r = r
                mRGBWTParams.g = g
                mRGBWTParams.b = b
                // The R, G and B bars are moved so they follow the color chosen on this bar.
                seekbarR.setProgress(r)
                seekbarB.setProgress(b)
                seekbarG.setProgress(g)
                mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
            }
        }

        mPresetColors.clear()
        mPresetColors.addAll(AppUtil.getPresetColors(getTAG()))
        // When fewer than five entries are saved, five empty strings are appended so indexes 0 to
        // 4 always exist. For example, two saved colors give seven entries, and only the first
        // five are read.
        if (mPresetColors.size < 5) {
            mPresetColors.addAll(arrayOf("", "", "", "", ""))
        }

        arrayOf(preset1, preset2, preset3, preset4, preset5).apply {
            mPresetViews.clear()
            mPresetViews.addAll(this)
            mPresetViews.forEachIndexed { index, boardPresetColorView ->
                val strColor = mPresetColors[index]
                // Empty entries show as transparent. Non-empty ones must be strings that
                // Color.parseColor accepts.
                if (!TextUtils.isEmpty(strColor)) {
                    boardPresetColorView.setBackgroundColor(Color.parseColor(strColor))
                } else {
                    boardPresetColorView.setBackgroundColor(Color.TRANSPARENT)
                }
                boardPresetColorView.setOnClickListener {
                    // A click copies the swatch's color into r, g and b and sends it, like the hue
                    // bar but without a skip check.
                    var fullColor = boardPresetColorView.color
                    cvColor.setCardBackgroundColor(fullColor)
                    var r = ColorUnit.red(fullColor)
                    var g = ColorUnit.green(fullColor)
                    var b = ColorUnit.blue(fullColor)
                    mRGBWTParams.r = r
                    mRGBWTParams.g = g
                    mRGBWTParams.b = b
                    seekbarR.setProgress(r)
                    seekbarB.setProgress(b)
                    seekbarG.setProgress(g)
                    mPresenter.sendRGBWT(BaseApplication.getInstance().control, mRGBWTParams)
                }
                // A long press stores the current params color in this slot and saves the whole
                // list. Returning false leaves the long press unconsumed, so on release Android
                // also runs the click listener above, which sends that color again.
                boardPresetColorView.setOnLongClickListener {
                    showToast("Save Preset  Success!")
                    var color = mRGBWTParams.color
                    // Masking with 0xFFFFFF drops the alpha byte, so 0xFF12AB34 is saved as
                    // "#12AB34".
                    var strColor = String.format("#%06X", 0xFFFFFF and color)
                    mPresetColors[index] = strColor
                    boardPresetColorView.setBackgroundColor(color)
                    AppUtil.savePresetColors(getTAG(), mPresetColors)
                    false
                }
            }
        }
        // onShow runs last so the views load the stored values after every listener and preset
        // view is in place.
        onShow()
    }

    private var mPresetColors = mutableListOf<String>()
    private var mPresetViews = ArrayList<PresetColorView>()

    private fun changeOnOff() {
        // When the light is off, the layout drops to half opacity and every input is disabled,
        // including the popup triggers and preset swatches. switchLight itself stays enabled so
        // the light can be turned back on.
        layout.alpha = if (switchLight.isSelected) 1f else 0.5f
        sbLightness.isEnabled = switchLight.isSelected
        imgMinusLightness.isEnabled = switchLight.isSelected
        imgPlusLightness.isEnabled = switchLight.isSelected
        tvProgressLightness.isEnabled = switchLight.isSelected

        seekbarColor.isEnabled = switchLight.isSelected
        seekbarR.isEnabled = switchLight.isSelected
        seekbarB.isEnabled = switchLight.isSelected
        seekbarG.isEnabled = switchLight.isSelected
        seekbarW.isEnabled = switchLight.isSelected
        seekbarT.isEnabled = switchLight.isSelected
        layoutR.isEnabled = switchLight.isSelected
        layoutG.isEnabled = switchLight.isSelected
        layoutB.isEnabled = switchLight.isSelected
        for (view in mPresetViews) {
            view.isEnabled = switchLight.isSelected
        }
    }

    override fun onShow() {
        super.onShow()
        // Nothing is loaded when there is no current control, so mRGBWTParams keeps its earlier
        // values. Otherwise the control is also marked as being in RGBWT mode.
        BaseApplication.getInstance().control?.let {
            it.controlModel = ControlModel.RGBWT
            Log.e("RGBWT-onShow-${it.adr}", GsonUtils.toJson(it.rgbwt))
            mRGBWTParams = it.rgbwt
            // Bars are set with setProgressSafe from the loaded params before the preview and
            // switch are refreshed.
            sbLightness.setProgressSafe(mRGBWTParams.lightness)
            seekbarR.setProgressSafe(mRGBWTParams.r)
            seekbarG.setProgressSafe(mRGBWTParams.g)
            seekbarB.setProgressSafe(mRGBWTParams.b)
            seekbarW.setProgressSafe(mRGBWTParams.w)
            seekbarT.setProgressSafe(mRGBWTParams.t)
            cvColor.setCardBackgroundColor(mRGBWTParams.color)
            // A null onOff is treated as on.
            switchLight.isSelected = BaseApplication.getInstance().control?.onOff ?: true
            changeOnOff()
            Log.e("RGBWT-onShow", GsonUtils.toJson(mRGBWTParams))
        }
        // R, G and B are applied again whether or not a control exists. Any exception thrown here
        // is caught and dropped by runCatching.
        runCatching {
            seekbarR.setProgressSafe(mRGBWTParams.r)
            seekbarG.setProgressSafe(mRGBWTParams.g)
            seekbarB.setProgressSafe(mRGBWTParams.b)
        }
    }

    override fun onTabChange(isShow: Boolean) {
        super.onTabChange(isShow)
        if (!isShow) {
            // The params are written back into the control when the tab hides, so the next onShow
            // reloads what was set here.
            BaseApplication.getInstance().control?.rgbwt = mRGBWTParams
        }
    }
}
