/*
 * Drives the settings panel for one lighting effect, by default the police-car type, with
 * brightness and speed sliders, a colour-count choice and a pulse-count choice. Each user change
 * is written into the parameter object from getParams() and then pushed out with sendData1().
 * initLayoutAfter wires the widgets once and sets placeholder texts. onShow later copies the
 * stored params back into the widgets when this page is the one being shown. Both choice lists
 * reuse one spinner popup, whose items and callback are set again before each show.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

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
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.ui.setProgressSafe

//警车
class FXCopCarFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {
    /**
     * Created lazily on first tap, so a context is only needed once the view exists; this one
     * spinner serves both choice popups.
     */
    private val mPopupSpinner by lazy { PopupSpinner(mContext()) }
    private val mPopNumInput by lazy { PopupInputNum(mContext()) }

    companion object {
        /**
         * The effect type goes into the arguments as a Serializable under the "type" key, and the
         * default gives the police-car page.
         */
        fun newInstance(type: EffectType = EffectType.CopCar) = FXCopCarFragment().apply {
            arguments = Bundle().apply {
                putSerializable("type", type)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fx_police_car
    }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Placeholder texts until onShow fills in stored values: the first colour-count entry, and
        // a pulse count of one, which matches a stored longPulseCount of 0.
        requireView().findViewById<I18NTextView>(R.id.tvColorCount).text =
            AppUtil.getStringArray(R.array.color_num)[0]
        requireView().findViewById<I18NTextView>(R.id.tvPulseCount).text =
            String.format("%s%s", 1, getString(R.string.pulse_count_z))

        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness),
            requireView().findViewById<ImageView>(R.id.imgMinusLightness),
            requireView().findViewById<ImageView>(R.id.imgPlusLightness)
        ) { pro, _, skipSend ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness).text =
                String.format("%s%%", pro)
            // skipSend only stops the store and send; the label above is updated either way, so
            // the shown percentage follows the slider.
            if (!skipSend) {
                getParams().lightness = pro
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            // Typed values are limited to 0..100; the slider is moved to match before the value is
            // stored and sent.
            mPopNumInput.setData(getString(R.string.lightness), 0, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness)
                    .setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }

        AppUtil.setSeekBarListener(
            requireView().findViewById<SeekBar>(R.id.sbSpeed),
            requireView().findViewById<ImageView>(R.id.imgMinusSpeed),
            requireView().findViewById<ImageView>(R.id.imgPlusSpeed)
        ) { i, _, skipSend ->
            requireView().findViewById<TextView>(R.id.tvProgressSpeed).text =
                String.format("%s", i)
            if (!skipSend) {
                getParams().speed = i
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            // Same pattern as brightness, but with the 0..9 speed range.
            mPopNumInput.setData(getString(R.string.speed), 0, 9) {
                requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = it
                getParams().speed = it
                sendData1()
            }.showPop()
        }

        requireView().findViewById<I18NTextView>(R.id.tvColorCount).setOnClickListener {
            showColorNumPopup()
        }
        requireView().findViewById<I18NTextView>(R.id.tvPulseCount).setOnClickListener {
            showPulsePopup()
        }
    }

    private fun showColorNumPopup() {
        val items = mutableListOf<String>()
        items.addAll(mContext().resources.getStringArray(R.array.color_num))
        mPopupSpinner.setData(items, mContext().getString(R.string.color_count))
        // The callback is replaced on every open because the spinner is shared; the picked index
        // is stored as colorCount and its text is shown.
        mPopupSpinner.setCallback {
            getParams().colorCount = it
            requireView().findViewById<I18NTextView>(R.id.tvColorCount).text =
                items[it]
            sendData1()
        }
        XPopup.Builder(context)
            .asCustom(mPopupSpinner)
            .show()
    }

    private fun showPulsePopup() {
        val items = mutableListOf<String>()
        var i = 1
        // Post-increment check: i is tested at 1..6 while the label uses i - 1, giving six entries
        // "1".."6" plus the suffix; the chosen index 0..5 is what gets stored.
        while (i++ <= 6) {
            items.add(String.format("%s%s", i - 1, getString(R.string.pulse_count_z)))
        }
        mPopupSpinner.setData(items, mContext().getString(R.string.pulse_count))
        mPopupSpinner.setCallback {
            // Stored zero-based, so picking "3" stores 2; onShow adds 1 back for display.
            getParams().longPulseCount = it
            requireView().findViewById<I18NTextView>(R.id.tvPulseCount).text =
                items[it]
            sendData1()
        }
        XPopup.Builder(context)
            .asCustom(mPopupSpinner)
            .show()
    }

    override fun getFXName(): String {
        return "警车"
    }

    override fun onShow() {
        super.onShow()
        // Skip syncing when the parent ControlFragment is showing another effect page, or when the
        // application has no control set.
        if (parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) return
        if (BaseApplication.getInstance().control == null) return
        requireView().findViewById<RangeSeekBar>(R.id.sbLightness)
            .setProgressSafe(getParams().lightness)
        requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = getParams().speed
        // colorCount is used directly as an index into color_num, so it must lie within that
        // array's bounds.
        requireView().findViewById<I18NTextView>(R.id.tvColorCount).text =
            AppUtil.getStringArray(R.array.color_num)[getParams().colorCount]
        requireView().findViewById<I18NTextView>(R.id.tvPulseCount).text =
            String.format("%s%s", (getParams().longPulseCount + 1), getString(R.string.pulse_count_z))
        // When mInitNeedSend is set, the restored params are sent once the widgets show them.
        if (mInitNeedSend) {
            sendData1()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only logs the change; syncing widgets with the params happens in onShow.
        Log.e(TAG, " onHiddenChanged ${hidden}")
    }

}
