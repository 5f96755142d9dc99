/*
 * Lets the user set hue, saturation and intensity for the application's current control and switch
 * it on or off. A ring picker, two seek bars, tap-to-type popups and five preset slots each write
 * into mHSIParams and then send the whole set through the presenter's sendHSI; the switch uses
 * sendLightSwitch instead. onShow marks the control as HSI, loads mHSIParams from its hsi and
 * syncs every widget, and onTabChange stores mHSIParams back on the control when the tab is
 * hidden. Presets are saved through AppUtil under TAG as "hue,sat,int" strings.
 */
package com.teltavo.mesh.lishuai.ui.page.control

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.VibrateUtils
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.PresetColorView
import com.teltavo.mesh.lishuai.ui.widget.huepickup.RingColorPicker
import com.teltavo.mesh.lishuai.util.AppUtil

class ColorFragment: BaseMeshFragment<IControlView, ControlPresenter>(),
    IControlView {

    /**
     * One lazily created popup serves the lightness, saturation and hue labels; each setData call
     * gives it a new title, range and callback before showPop.
     */
    private val mPopNumInput by lazy {
        PopupInputNum(mContext())
    }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_color
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvLabelHue).text = String.format("%s:", getString(R.string.hue))

        // Padding an empty list to five blank strings gives each of the five preset views an index
        // that its long press can write with mPresetColors[i].
        mPresetColors = AppUtil.getPresetColors(TAG)
        // Starts selected so the controls are usable until onShow applies the control's stored
        // onOff.
        requireView().findViewById<ImageView>(R.id.switchLight).isSelected = true
        if (mPresetColors.isEmpty()) {
            mPresetColors = arrayListOf("", "", "", "", "")
        }

        AppUtil.setSeekBarListener(requireView().findViewById<RangeSeekBar>(R.id.sbLightness),
            requireView().findViewById(R.id.imgMinusLightness),
            requireView().findViewById(R.id.imgPlusLightness)) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness).text = String.format("%s%%", progress)
            // The label updates on every callback. The value is sent only when isSkip is false.
            if (!isSkip) {
                mHSIParams.int = progress
                mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
            }
        }

        // Tapping the percentage opens typed input limited to 0..100, but only while the switch is
        // on; the result moves the bar and sends the full HSI set.
        requireView().findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            if (!requireView().findViewById<ImageView>(R.id.switchLight).isSelected) {
                return@setOnClickListener
            }
            mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(it)
                mHSIParams.int = it
                mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
            }.showPop()
        }

        requireView().findViewById<ImageView>(R.id.switchLight).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.switchLight).setOnClickListener {
            // Flips the switch, stores the new state on the control, sends it, then changeOnOff
            // enables or dims the controls to match.
            requireView().findViewById<ImageView>(R.id.switchLight).isSelected = !requireView().findViewById<ImageView>(R.id.switchLight).isSelected
            BaseApplication.getInstance().control?.onOff = requireView().findViewById<ImageView>(R.id.switchLight).isSelected
            mPresenter.sendLightSwitch(BaseApplication.getInstance().control, requireView().findViewById<ImageView>(R.id.switchLight).isSelected)
            changeOnOff()
        }

        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.seekbarSat)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressSat).text = String.format("%s%%", progress)
            // cvSelColor shows the bare hue at full saturation and value, and cvColor shows that
            // hue at the bar's saturation; lightness is always 100 in both previews, so intensity
            // never changes the swatches.
            requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(mHSIParams.hue, 100, 100))
            requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(mHSIParams.hue, progress, 100))
            if (!isSkip) {
                mHSIParams.sat = progress
                mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
            }
        }

        requireView().findViewById<TextView>(R.id.tvProgressSat).setOnClickListener {
            if (!requireView().findViewById<ImageView>(R.id.switchLight).isSelected) {
                return@setOnClickListener
            }
            mPopNumInput.setData(getString(R.string.sat), 0, 100) {
                mHSIParams.sat = it
                requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).setProgress(it)
                requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(mHSIParams.hue, 100, 100))
                requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(mHSIParams.hue, mHSIParams.sat, 100))
                mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
            }.showPop()
        }
        // Both callbacks turn the ring angle into hue the same way; dragging updates the UI on
        // every move and sends at most once per 100 ms, and lifting the finger always sends.
        requireView().findViewById<RingColorPicker>(R.id.colorPickerView).setOnRingColorPickerChangeListener(
            object : RingColorPicker.OnRingColorPickerChangeListener {
                // 手指按下RingColorPicker时调用
                @SuppressLint("SetTextI18n")
                override fun onStartTrackingTouch(ringColorPicker: RingColorPicker?) {}
                // 手指抬起RingColorPicker时调用
                @SuppressLint("SetTextI18n")
                override fun onStopTrackingTouch(ringColorPicker: RingColorPicker?) {
                    // Sending here without throttling makes sure the final position reaches the
                    // device even when the last drag event fell inside the 100 ms window.
                    ringColorPicker?.angle?.let {
                        // Shifts the ring angle by 90 degrees so hue 0 sits at angle 90: angle 90
                        // gives 0, 180 gives 90, 0 gives 270 and 45 gives 315. The result stays in
                        // 0 until just below 360, and toInt truncates, so 123.7 becomes 123.
                        val degree = (if (it < 90) it + 360 else it) - 90
                        requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(degree.toInt(), mHSIParams.sat, 100))
                        mHSIParams.hue = degree.toInt()
                        requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(degree.toInt(), 100, 100))
                        requireView().findViewById<TextView>(R.id.tvHue).text =
                            String.format("%s°", mHSIParams.hue)
                        mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
                    }
                }
                // Belongs to this listener object, so it carries over from one drag to the next
                // and is only read and written by onChangeListener.
                private var lastTime: Long = 0
                @SuppressLint("SetTextI18n")
                override fun onChangeListener(
                    ringColorPicker: RingColorPicker,
                    angle: Float,
                    fromUser: Boolean
                ) {
                    // Changes that do not come from the user, such as setCurrentColor in onShow, a
                    // preset click or the hue popup, return here, so moving the ring from code
                    // does not send again.
                    if (!fromUser) {
                        return
                    }
                    val degree = (if (angle < 90) angle + 360 else angle) - 90
                    requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(degree.toInt(), mHSIParams.sat, 100))
                    mHSIParams.hue = degree.toInt()
                    requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(degree.toInt(), 100, 100))
                    requireView().findViewById<TextView>(R.id.tvHue).text =
                        String.format("%s°", mHSIParams.hue)
                    // Throttle sending while dragging
                    if (System.currentTimeMillis() - lastTime > 100) {
                        lastTime = System.currentTimeMillis()
                        mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
                    }
                }
            }
        )

        requireView().findViewById<TextView>(R.id.tvHue).setOnClickListener {
            if (!requireView().findViewById<ImageView>(R.id.switchLight).isSelected) {
                return@setOnClickListener
            }
            // Accepts 0..360, where 360 and 0 give the same color; the ring is moved with
            // setCurrentColor using the full-saturation color of the typed hue.
            mPopNumInput.setData(getString(R.string.hue), 0, 360) {
                mHSIParams.hue = it
                requireView().findViewById<TextView>(R.id.tvHue).text =
                    String.format("%s°", mHSIParams.hue)
                requireView().findViewById<RingColorPicker>(R.id.colorPickerView).setCurrentColor(toColor(mHSIParams.hue, 100, 100))
                requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(mHSIParams.hue, mHSIParams.sat, 100))
                requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(mHSIParams.hue, 100, 100))
                mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
            }
                .showPop()
        }

        // Clearing first stops the list from growing if this setup runs again; changeOnOff walks
        // this list to enable or disable the presets.
        mPresetViews.clear()
        mPresetViews.addAll(arrayOf<PresetColorView>(
            requireView().findViewById(R.id.preset1),
            requireView().findViewById(R.id.preset2),
            requireView().findViewById(R.id.preset3),
            requireView().findViewById(R.id.preset4),
            requireView().findViewById(R.id.preset5)
        ))
        mPresetViews.forEachIndexed { i, presetColorView ->
            // Stored presets are "hue,sat,int" strings
            if (mPresetColors.size > i && mPresetColors[i].isNotEmpty()) {
                // "200,80,50" becomes [200, 80, 50] and is shown with setHsv(200, 80, 50); an
                // entry with any other count of parts makes the view transparent. Blank entries
                // skip this block entirely.
                val values = mPresetColors[i].split(",").map { it.toInt() }
                if (values.size == 3)
                    presetColorView.setHsv(values[0], values[1], values[2])
                else
                    presetColorView.setBackgroundColor(Color.TRANSPARENT)
            }
            presetColorView.setOnClickListener {
                // A TRANSPARENT view counts as an empty slot, so clicking it changes nothing.
                if (presetColorView.color == Color.TRANSPARENT) {
                    return@setOnClickListener
                }
                // hsv holds hue, saturation and intensity in the order setHsv received them, so
                // the slot's values are applied to all three fields before the ring, bars,
                // swatches and label are resynced.
                mHSIParams.hue = presetColorView.hsv[0]
                requireView().findViewById<RingColorPicker>(R.id.colorPickerView).setCurrentColor(toColor(mHSIParams.hue, 100, 100))
                mHSIParams.sat = presetColorView.hsv[1]
                mHSIParams.int = presetColorView.hsv[2]
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(mHSIParams.int)
                requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).setProgressSafe(mHSIParams.sat)
                requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(mHSIParams.hue, 100, 100))
                requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(mHSIParams.hue, mHSIParams.sat, 100))
                requireView().findViewById<TextView>(R.id.tvHue).text =
                    String.format("%s°", mHSIParams.hue)
                mPresenter.sendHSI(BaseApplication.getInstance().control, mHSIParams)
            }
            presetColorView.setOnLongClickListener {
                // Overwrites slot i with the current values, saves the whole list, redraws the
                // slot and vibrates for 100 ms. Returning false leaves the long press unconsumed.
                mPresetColors[i] = String.format("%s,%s,%s", mHSIParams.hue, mHSIParams.sat, mHSIParams.int)
                AppUtil.savePresetColors(TAG, mPresetColors)
                presetColorView.setHsv(mHSIParams.hue, mHSIParams.sat, mHSIParams.int)
                VibrateUtils.vibrate(100)
                return@setOnLongClickListener false
            }
        }
        // The saturation bar works in 0..100, the same scale that toColor divides by 100.
        requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).setRange(0f, 100f)

        // Runs last so the widgets pick up the control's stored values only after all listeners
        // are in place.
        onShow()
    }

    /**
     * Replaced in onShow by the control's hsi and written back to the control in onTabChange;
     * every send passes this object as a whole.
     */
    var mHSIParams: HSIParams = HSIParams()

    private val mPresetViews: ArrayList<PresetColorView> = arrayListOf()

    /**
     * Saturation and lightness arrive as percentages and are scaled to 0..1 for Color.HSVToColor;
     * toColor(120, 50, 100) gives hue 120, saturation 0.5, value 1.0, a light green.
     */
    fun toColor(hue: Int, sat: Int, lightness: Int): Int {
        return Color.HSVToColor(floatArrayOf(
            hue.toFloat(),
            sat.toFloat() / 100f,
            lightness.toFloat() / 100f
        ))
    }

    /**
     * Full opacity and enabled controls when the switch is selected; half alpha and disabled bars,
     * presets and ring otherwise. The label taps do not depend on this and check the switch
     * themselves.
     */
    private fun changeOnOff() {
        requireView().findViewById<ConstraintLayout>(R.id.layoutINT).alpha = if (requireView().findViewById<ImageView>(R.id.switchLight).isSelected) 1f else 0.5f
        requireView().findViewById<RangeSeekBar>(R.id.sbLightness).isEnabled = requireView().findViewById<ImageView>(R.id.switchLight).isSelected
        requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).isEnabled = requireView().findViewById<ImageView>(R.id.switchLight).isSelected
        mPresetViews.forEach {
            it.isEnabled = requireView().findViewById<ImageView>(R.id.switchLight).isSelected
        }
        requireView().findViewById<RingColorPicker>(R.id.colorPickerView).isEnabled = requireView().findViewById<ImageView>(R.id.switchLight).isSelected
    }

    override fun onShow() {
        // With no current control this block is skipped, the control's model is left unchanged and
        // only the runCatching block below syncs the widgets from the existing mHSIParams.
        BaseApplication.getInstance().control?.let {
            it.controlModel = ControlModel.HSI
            mHSIParams = it.hsi
            requireView().findViewById<RingColorPicker>(R.id.colorPickerView).setCurrentColor(toColor(mHSIParams.hue, 100, 100))

            requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(mHSIParams.int)
            requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).setProgressSafe(mHSIParams.sat)
            requireView().findViewById<TextView>(R.id.tvHue).text =
                String.format("%s°", mHSIParams.hue)
            // A null onOff counts as on.
            requireView().findViewById<ImageView>(R.id.switchLight).isSelected = BaseApplication.getInstance().control?.onOff ?: true
            changeOnOff()

            requireView().findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(toColor(mHSIParams.hue, 100, 100))
            requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(mHSIParams.hue, mHSIParams.sat, 100))
        }
        // Applies mHSIParams to the widgets again whether or not a control exists, and discards
        // any exception from these calls instead of letting it propagate.
        runCatching {
            requireView().findViewById<RingColorPicker>(R.id.colorPickerView).setCurrentColor(toColor(mHSIParams.hue, 100, 100))
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(mHSIParams.int)
            requireView().findViewById<RangeSeekBar>(R.id.seekbarSat).setProgressSafe(mHSIParams.sat)
            requireView().findViewById<TextView>(R.id.tvHue).text =
                String.format("%s°", mHSIParams.hue)
            requireView().findViewById<CardView>(R.id.cvColor).setCardBackgroundColor(toColor(mHSIParams.hue, mHSIParams.sat, 100))
        }
    }

    private var mPresetColors: MutableList<String> = mutableListOf()

    /**
     * Only hiding writes back, so the control's hsi picks up the latest edits when the user leaves
     * this tab; with no control nothing is stored.
     */
    override fun onTabChange(isShow: Boolean) {
        super.onTabChange(isShow)
        if (!isShow) {
            BaseApplication.getInstance().control?.hsi = mHSIParams
        }
    }
}
