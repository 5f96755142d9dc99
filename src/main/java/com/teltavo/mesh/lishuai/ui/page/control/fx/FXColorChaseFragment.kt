/*
 * Lets the user tune three values of a color-chase light effect (lightness, saturation and speed).
 * Each value has a seek bar with minus and plus buttons, and tapping its label opens a numeric
 * input popup. Every edit path writes the new value into the object returned by getParams() and
 * then calls sendData1(), so that params object is the shared state and a send always follows the
 * write. onShow runs the reverse path: it pushes the stored params back into the bars and sends
 * once more when mInitNeedSend is set.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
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
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupSpinner
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

class FXColorChaseFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {

    /**
     * Created lazily on the first label tap and shared by all three labels; each tap replaces its
     * title, range and callback through setData before showing it.
     */
    private val mPopNumInput by lazy { PopupInputNum(mContext()) }
    private val mPopupSpinner by lazy { PopupSpinner(mContext()) }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fx_color_wheel_loop
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness),
            requireView().findViewById(R.id.imgMinusLightness),
            requireView().findViewById(R.id.imgPlusLightness)
        )
        { value, _, skipSend ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness).text =
                String.format("%s%%", value)
            // When skipSend is true only the percentage label is refreshed; params stay unchanged
            // and nothing is sent.
            if (!skipSend) {
                getParams().lightness = value
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.lightness), 0, 100
            ) {
                // The popup limits input to 0 to 100; entering 40 moves the bar to 40.0f
                // (RangeSeekBar takes a Float), stores 40 as lightness and sends.
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness)
                    .setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }

        AppUtil.setSeekBarListener(
            requireView().findViewById<SeekBar>(R.id.sbSpeed),
            requireView().findViewById(R.id.imgMinusSpeed),
            requireView().findViewById(R.id.imgPlusSpeed)
        )
        { value, _, skipSend ->
            requireView().findViewById<TextView>(R.id.tvProgressSpeed).text =
                String.format("%s", value)
            if (!skipSend) {
                getParams().speed = value
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            // Speed uses a plain SeekBar with a range of 0 to 9, so the popup is limited to that
            // range and the int is assigned to progress directly.
            mPopNumInput.setData(
                getString(R.string.speed), 0, 9
            ) {
                requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = it
                getParams().speed = it
                sendData1()
            }.showPop()
        }

        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbSat),
            requireView().findViewById(R.id.imgMinusSat),
            requireView().findViewById(R.id.imgPlusSat)
        )
        { value, _, skipSend ->
            requireView().findViewById<TextView>(R.id.tvProgressSat).text =
                String.format("%s%%", value)
            if (!skipSend) {
                getParams().sat = value
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressSat).setOnClickListener {
            // Same flow as lightness, with saturation kept between 0 and 100 and shown with a
            // percent sign.
            mPopNumInput.setData(
                getString(R.string.sat), 0, 100
            ) {
                requireView().findViewById<RangeSeekBar>(R.id.sbSat)
                    .setProgress(it.toFloat())
                getParams().sat = it
                sendData1()
            }.showPop()
        }
    }

    private fun showCCTTypePopup() {
        val datas = mContext().resources.getStringArray(R.array.cct_type).toMutableList()
        val title = mContext().getString(R.string.color_temperature)
        mPopupSpinner.setData(datas, title)
        mPopupSpinner.setCallback {
            getParams().cctType = it
            requireView().findViewById<I18NTextView>(R.id.tvHZ).text = datas[it]
            sendData1()
        }
        XPopup.Builder(context).asCustom(mPopupSpinner).show()
    }

    override fun onShow() {
        super.onShow()
        // Only the page the parent ControlFragment currently shows refreshes; hidden sibling
        // effect pages return here, so they neither overwrite their bars nor send.
        if (parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) return
        // With no control set on the application, nothing is restored or sent.
        if (BaseApplication.getInstance().control == null) return
        requireView().findViewById<RangeSeekBar>(R.id.sbLightness)
            .setProgressSafe(getParams().lightness)
        requireView().findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(getParams().sat)
        requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = getParams().speed
        // Sends the restored params once when the page is shown and mInitNeedSend is set, without
        // waiting for a user edit.
        if (mInitNeedSend) {
            sendData1()
        }
    }

    companion object {
        /**
         * The effect type is stored in the arguments Bundle under "type", so Android keeps it when
         * the system recreates the fragment.
         */
        fun newInstance(type: EffectType): FXColorChaseFragment {
            val fragment = FXColorChaseFragment()
            val args = Bundle()
            args.putSerializable("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns a fixed, non-localized name whatever effect type was passed in.
     */
    override fun getFXName(): String {
        return "色轮循环"
    }
}
