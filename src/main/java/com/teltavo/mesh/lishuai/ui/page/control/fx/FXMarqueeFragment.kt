/*
 * Drives a marquee-style light effect from two sliders: lightness as a percentage and speed as a
 * step value. Each control writes its value into the shared effect params from getParams() and
 * then calls sendData1(). Each slider also has a tappable label that opens a number-input popup,
 * which sets the same value directly. When the page is shown, both sliders are reloaded from the
 * stored params so the screen matches the current effect.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import com.jaygoo.widget.RangeSeekBar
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
import com.teltavo.mesh.lishuai.util.AppUtil

class FXMarqueeFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {
    companion object {
        /**
         * The effect type is stored in the arguments Bundle under the key "type", so this factory
         * should be used instead of the bare constructor.
         */
        fun newInstance(type: EffectType) = FXMarqueeFragment().apply {
            arguments = Bundle().apply {
                putSerializable(
                    "type", type
                )
            }
        }
    }

    private val mPopupSpinner: PopupSpinner by lazy {
        PopupSpinner(mContext())
    }

    /**
     * One popup is shared by both labels; it is built lazily because it needs mContext(), which is
     * only available once the fragment is attached.
     */
    private val mPopNumInput: PopupInputNum by lazy {
        PopupInputNum(mContext())
    }


    override fun setLayoutId(): Int = R.layout.fragment_fx_marquee

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        AppUtil.setSeekBarListener(
            requireView().findViewById<RangeSeekBar>(R.id.sbLightness),
            requireView().findViewById(R.id.imgMinusLightness),
            requireView().findViewById(R.id.imgPlusLightness)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness).text =
                "$progress%"
            // While isSkip is true only the label changes; params and sending wait for a call with
            // isSkip false, so a drag doesn't send every step.
            if (isSkip) return@setSeekBarListener
            getParams().lightness = progress
            sendData1()
        }.also {
            requireView().findViewById<TextView>(R.id.tvProgressLightness)
                .setOnClickListener {
                    // The popup is limited to 0 to 100, matching the percent label, and its
                    // callback moves the slider itself before updating the params and sending.
                    mPopNumInput.setData(
                        getString(R.string.lightness),
                        0,
                        100
                    ) { num ->
                        requireView().findViewById<RangeSeekBar>(R.id.sbLightness)
                            .setProgress(num.toFloat())
                        getParams().lightness = num
                        sendData1()
                    }.showPop()
                }
        }

        AppUtil.setSeekBarListener(
            requireView().findViewById<SeekBar>(R.id.sbSpeed),
            requireView().findViewById(R.id.imgMinusSpeed),
            requireView().findViewById(R.id.imgPlusSpeed)
        ) { progress, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressSpeed).text =
                "$progress"
            // Speed follows the same rule as lightness: the label updates on every step, but
            // params change and data is sent only on a non-skipped call.
            if (isSkip) return@setSeekBarListener
            getParams().speed = progress
            sendData1()
        }.also {
            requireView().findViewById<TextView>(R.id.tvProgressSpeed)
                .setOnClickListener {
                    // The popup's 0 to 9 bounds mirror the speed range the label displays.
                    mPopNumInput.setData(
                        getString(R.string.speed),
                        0,
                        9
                    ) { num ->
                        requireView().findViewById<SeekBar>(R.id.sbSpeed)
                            .progress = num
                        getParams().speed = num
                        sendData1()
                    }.showPop()
                }
        }

    }


    override fun onShow() {
        super.onShow()
        // The refresh runs when the parent is not a ControlFragment, or when it is one and this
        // fragment is its showFragment.
        if ((parentFragment is ControlFragment).not() || (parentFragment as ControlFragment).showFragment == this) {
            // With no control object on the application, nothing is refreshed or sent.
            if (BaseApplication.getInstance().control != null) {
                requireView().findViewById<RangeSeekBar>(
                    R.id.sbLightness
                ).setProgressSafe(getParams().lightness)
                requireView().findViewById<SeekBar>(
                    R.id.sbSpeed
                ).progress = (getParams().speed)
                // mInitNeedSend decides whether showing the page also pushes the restored values,
                // instead of only displaying them.
                if (mInitNeedSend) {
                    sendData1()
                }
            }
        }
    }

    /**
     * The name is chosen by the first byte of mCodeBytes, so that array must not be empty; any
     * byte other than the three listed gets the same name as 0x56.
     */
    override fun getFXName(): String = when (mCodeBytes[0]) {
            0x56.toByte() -> "跑马灯"
            0x57.toByte() -> "彩虹"
            0x58.toByte() -> "流星"
            else -> "跑马灯"
        }
}
