/*
 * Builds the controls for the lightning flash effect. Sliders and tap-to-type number popups each
 * write one field of getParams() and call sendData1 for lightness, colour temperature, speed and
 * green-magenta. List popups set the long pulse count, short pulse count and short pulse mode and
 * call sendData2. initLayoutAfter wires the listeners and fills the three pulse labels once.
 * onShow later shows or hides rows for the current product, sets the colour temperature range and
 * copies the stored values back into every control. Pulse settings are kept as zero-based list
 * positions and shifted only for display.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaygoo.widget.RangeSeekBar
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
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

/**
 * The fragment is also its own IControlView for the ControlPresenter that initPresenter creates.
 */
class FXFlashFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {

    companion object {

        /**
         * The effect type is stored under the "type" argument key and is Lightning when the caller
         * passes none.
         */
        fun newInstance(type: EffectType = EffectType.Lightning): FXFlashFragment {
            val args = Bundle()
            args.putSerializable("type", type)
            val fragment = FXFlashFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * One number-entry popup is shared by all four value labels; each click reconfigures it
     * through setData with that field's title, bounds and callback before showPop.
     */
    private val mPopNumInput by lazy { PopupInputNum(mContext()) }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // longPulseCount holds a position in showLongPopup's 1..3 list, so position 0 displays as
        // 1; the short count below adds 2 because its list starts at 2.
        requireView().findViewById<I18NTextView>(R.id.tvLong).text =
            String.format(
                "%s%s",
                getParams().longPulseCount + 1,
                getString(R.string.pulse_count_z)
            )
        requireView().findViewById<I18NTextView>(R.id.tvShort).text =
            String.format(
                "%s%s",
                getParams().shortPulseCount + 2,
                getString(R.string.pulse_count_z)
            )
        // shortPulseMode is used directly as an index into short_pulse_mode, the same array
        // showShortModePopup lists, so it must stay within that array's size.
        requireView().findViewById<I18NTextView>(R.id.tvShortMode).text =
            AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().shortPulseMode]

        //亮度
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness),
            requireView().findViewById<ImageView>(R.id.imgMinusLightness),
            requireView().findViewById<ImageView>(R.id.imgPlusLightness)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness).text =
                String.format("%s%%", progress)
            // When isSkip is true the label still follows the slider, but the value is neither
            // stored nor sent.
            if (!isSkip) {
                getParams().lightness = progress
                sendData1()
            }
        }

        requireView().findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            // Bounds 0..100 match the percent on the label; the typed value moves the slider and
            // is stored and sent as entered.
            mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }

        //色温
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbCCT),
            requireView().findViewById<ImageView>(R.id.imgMinusCCT),
            requireView().findViewById<ImageView>(R.id.imgPlusCCT)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressCCT).text =
                String.format("%sK", progress * 100)
            // The slider works in hundreds of kelvin: progress 56 is labelled 5600K, and 56 is
            // what colorTemperature stores.
            if (!isSkip) {
                getParams().colorTemperature = progress
                sendData1()
            }
        }

        requireView().findViewById<TextView>(R.id.tvProgressCCT).setOnClickListener {
            // The allowed input is the slider range scaled to kelvin, so with the fallback range
            // 25..75 the popup accepts 2500 to 7500.
            mPopNumInput.setData(
                getString(R.string.color_temperature),
                requireView().findViewById<RangeSeekBar>(R.id.sbCCT).minProgress.toInt() * 100,
                requireView().findViewById<RangeSeekBar>(R.id.sbCCT).maxProgress.toInt() * 100
            ) {
                // Integer division drops the last two digits: typing 5650 sets the slider to 56
                // and stores 56.
                requireView().findViewById<RangeSeekBar>(R.id.sbCCT).setProgress((it / 100).toFloat())
                getParams().colorTemperature = it / 100
                sendData1()
            }.showPop()
        }

        //速度
        AppUtil.setSeekBarListener(
            requireView().findViewById<SeekBar>(R.id.sbSpeed),
            requireView().findViewById<ImageView>(R.id.imgMinusSpeed),
            requireView().findViewById<ImageView>(R.id.imgPlusSpeed)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressSpeed).text =
                String.format("%s", progress)
            if (!isSkip) {
                getParams().speed = progress
                sendData1()
            }
        }

        requireView().findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            // Speed input is limited to 0..9 and is written to the plain SeekBar's progress
            // property rather than through setProgress.
            mPopNumInput.setData(getString(R.string.speed), 0, 9) {
                requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = it
                getParams().speed = it
                sendData1()
            }.showPop()
        }

        //绿红
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbGN),
            requireView().findViewById<ImageView>(R.id.imgMinusGN),
            requireView().findViewById<ImageView>(R.id.imgPlusGN)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressGN).text =
                String.format("%sG/M", progress)
            if (!isSkip) {
                getParams().gn = progress
                sendData1()
            }
        }

        requireView().findViewById<TextView>(R.id.tvProgressGN).setOnClickListener {
            // Green-magenta is the only signed value, -100 to 100, stored in gn unchanged.
            mPopNumInput.setData(getString(R.string.green_red), -100, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbGN).setProgress(it.toFloat())
                getParams().gn = it
                sendData1()
            }.showPop()
        }

        //长闪
        requireView().findViewById<I18NTextView>(R.id.tvLong).setOnClickListener {
            // Pulse settings change only through list popups, and each selection calls sendData2
            // rather than sendData1.
            showLongPopup()
        }


        //短闪模式
        requireView().findViewById<I18NTextView>(R.id.tvShortMode).setOnClickListener {
            showShortModePopup()
        }

        //短闪
        requireView().findViewById<I18NTextView>(R.id.tvShort).setOnClickListener {
            showShortPopup()
        }

    }

    /**
     * 短闪模式Popup
     */
    private fun showShortModePopup() {
        // The spinner lists the same short_pulse_mode array that labels the row, so the chosen
        // position can be stored as it is.
        val items = ArrayList<String>()
        items.addAll(resources.getStringArray(R.array.short_pulse_mode))
        val popupSpinner = PopupSpinner(mContext())
        popupSpinner.setData(items, mContext().getString(R.string.short_pulse_mode))
        popupSpinner.setCallback {
                getParams().shortPulseMode = it
                requireView().findViewById<I18NTextView>(R.id.tvShortMode).text = items[it]
                sendData2()
            }

        // Each call builds a new PopupSpinner and shows it through XPopup.
        XPopup.Builder(context)
            .asCustom(popupSpinner)
            .show()
    }

    /**
     * 短闪Popup
     */
    private fun showShortPopup() {
        val items = ArrayList<String>()
        // Positions 0..12 map to counts 2..14, which is why the labels add 2 to shortPulseCount.
        for (i in 2..14) {
            items.add(String.format("%s%s", i, getString(R.string.pulse_count_z)))
        }
        val popupSpinner = PopupSpinner(mContext())
        popupSpinner.setData(items, mContext().getString(R.string.pulse_count))
        popupSpinner.setCallback {
                // The callback gets the list position, not the count, and storing it keeps the
                // position-based encoding.
                getParams().shortPulseCount = it
                requireView().findViewById<I18NTextView>(R.id.tvShort).text = items[it]
                sendData2()
            }

        XPopup.Builder(context)
            .asCustom(popupSpinner)
            .show()
    }

    /**
     * 长闪Popup
     */
    private fun showLongPopup() {
        val items = ArrayList<String>()
        // Positions 0..2 map to counts 1..3, matching the +1 used when the label is filled from
        // longPulseCount.
        for (i in 1..3) {
            items.add(String.format("%s%s", i, getString(R.string.pulse_count_z)))
        }
        val popupSpinner = PopupSpinner(mContext())
        popupSpinner.setData(items, mContext().getString(R.string.long_pulse))
        popupSpinner.setCallback {
                getParams().longPulseCount = it
                requireView().findViewById<I18NTextView>(R.id.tvLong).text = items[it]
                sendData2()
            }

        XPopup.Builder(context)
            .asCustom(popupSpinner)
            .show()
    }

    override fun onShow() {
        super.onShow()

        // Skips the refresh when the parent ControlFragment is showing a different page; under any
        // other parent the refresh always runs.
        if (parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) {
            return
        }

        val product =
            BaseApplication.getInstance().mControlProduct
        // The CCT and G/M rows follow the product's classifyBean flags; with no product both rows
        // keep their previous visibility.
        if (product != null) {
            requireView().findViewById<ConstraintLayout>(R.id.layoutCCT).visibility =
                if (product.classifyBean.ctShow) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layoutGN).visibility =
                if (product.classifyBean.gmShow) View.VISIBLE else View.GONE

            // The range is set before the stored value is restored below, so the restored progress
            // lands in this product's range; 25 and 75 are the fallbacks when no bound is
            // available.
            requireView().findViewById<RangeSeekBar>(R.id.sbCCT).setRange(
                BaseApplication.getInstance().mControlProduct?.getCCTMin()
                    ?: 25F,
                BaseApplication.getInstance().mControlProduct?.getCCTMax()
                    ?: 75F
            )
        }

        // Controls are filled from getParams() only when BaseApplication holds a control object.
        if (BaseApplication.getInstance().control != null) {
            //亮度
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness)
                .setProgressSafe(getParams().lightness)

            //色温
            if (requireView().findViewById<ConstraintLayout>(R.id.layoutCCT).visibility == View.VISIBLE) {
                // Hidden rows are not restored, so for a product without CCT the slider keeps
                // whatever it had.
                requireView().findViewById<RangeSeekBar>(R.id.sbCCT)
                    .setProgressSafe(getParams().colorTemperature)
            }

            //速度
            requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = getParams().speed

            //绿红
            if (requireView().findViewById<ConstraintLayout>(R.id.layoutGN).visibility == View.VISIBLE) {
                requireView().findViewById<RangeSeekBar>(R.id.sbGN).setProgressSafe(getParams().gn)
            }

            //长闪
            requireView().findViewById<I18NTextView>(R.id.tvLong).text =
                String.format(
                    "%s%s",
                    getParams().longPulseCount + 1,
                    getString(R.string.pulse_count_z)
                )

            //短闪
            requireView().findViewById<I18NTextView>(R.id.tvShort).text =
                String.format(
                    "%s%s",
                    getParams().shortPulseCount + 2,
                    getString(R.string.pulse_count_z)
                )

            //短闪模式
            requireView().findViewById<I18NTextView>(R.id.tvShortMode).text =
                AppUtil.getStringArray(R.array.short_pulse_mode)[getParams().shortPulseMode]

            // When mInitNeedSend is set, sendData1 and then sendData2 both run, covering the
            // slider values and the pulse settings together.
            if (mInitNeedSend) {
                sendData1()
                sendData2()
            }
        }

    }

    override fun initPresenter() = ControlPresenter()

    override fun setLayoutId() = R.layout.fragment_fx_lightning

    override fun getFXName(): String = "闪电"
}
