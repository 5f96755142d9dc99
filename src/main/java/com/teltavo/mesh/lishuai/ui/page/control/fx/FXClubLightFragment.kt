/*
 * Runs the club-light effect page. It has three sliders for lightness, speed and saturation, and
 * each slider's number label opens a popup where the value can be typed in. A spinner picks the
 * color count. Every edit writes one field of the object returned by getParams() and then calls
 * sendData1(). onShow copies the stored params back into the views, and it indexes
 * mColorCountStrs, so initLayoutAfter must have run before it.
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
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupSpinner
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

/**
 * 夜店灯
 */
class FXClubLightFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {

    override fun initPresenter(): ControlPresenter? {
        return ControlPresenter()
    }

    /**
     * This is filled in initLayoutAfter and indexed by onShow and showColorNumPopup, so reading it
     * before initLayoutAfter has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mColorCountStrs: Array<String>

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        mColorCountStrs = AppUtil.getStringArray(R.array.color_count)

        // The first entry is only a placeholder until onShow replaces it with
        // mColorCountStrs[colorCount] from the stored params.
        requireView().findViewById<I18NTextView>(R.id.tvColorCount).text = mColorCountStrs[0]

        //亮度
        AppUtil.setSeekBarListener(requireView().findViewById<RangeSeekBar>(R.id.sbLightness), requireView().findViewById(R.id.imgMinusLightness), requireView().findViewById(R.id.imgPlusLightness)) { leftValue, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressLightness).text = String.format("%s%%", leftValue)
            // The label follows every change, but params are written and sent only when the
            // listener reports isSkip as false.
            if (!isSkip) {
                getParams().lightness = leftValue
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            val lightness = getString(R.string.lightness)
            // The typed value is limited to 0..100. The callback moves the slider, stores the
            // value in params and sends, which is the same result a non-skipped slider change
            // gives.
            mPopNumInput.setData(lightness, 0, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }

        //速度
        AppUtil.setSeekBarListener(requireView().findViewById<SeekBar>(R.id.sbSpeed), requireView().findViewById(R.id.imgMinusSpeed), requireView().findViewById(R.id.imgPlusSpeed)) { leftValue, _, isSkip ->
            requireView().findViewById<TextView>(R.id.tvProgressSpeed).text = String.format("%s", leftValue)
            if (!isSkip) {
                getParams().speed = leftValue
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            val speed = getString(R.string.speed)
            // Speed takes typed values from 0 to 9, and its label has no percent sign, unlike
            // lightness and saturation.
            mPopNumInput.setData(speed, 0, 9) {
                requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = it
                getParams().speed = it
                sendData1()
            }.showPop()
        }

        // 饱和度
        AppUtil.setSeekBarListener(requireView().findViewById<RangeSeekBar>(R.id.sbSat), requireView().findViewById(R.id.imgMinusSat), requireView().findViewById(R.id.imgPlusSat)) { leftValue, _, isSkip ->

            requireView().findViewById<TextView>(R.id.tvProgressSat).text = String.format("%s%%", leftValue)
            if (!isSkip) {
                getParams().sat = leftValue
                sendData1()
            }
        }
        requireView().findViewById<TextView>(R.id.tvProgressSat).setOnClickListener {

            val sat = getString(R.string.sat)
            mPopNumInput.setData(sat, 0, 100) {
                requireView().findViewById<RangeSeekBar>(R.id.sbSat).setProgress(it.toFloat())
                getParams().sat = it
                sendData1()
            }.showPop()
        }

        //数量
        requireView().findViewById<I18NTextView>(R.id.tvColorCount).setOnClickListener { showColorCountPopup() }

    }

    /**
     * One lazily created spinner is shared by showColorCountPopup and showColorNumPopup. Each of
     * them resets the data and the callback before showing it, so the callback that runs is the
     * one set by the most recent call.
     */
    private val mPopupSpinner: PopupSpinner by lazy { PopupSpinner(mContext()) }

    /**
     * The list is rebuilt from the string array each time the popup opens. The index passed to the
     * callback points into that same list, so picking the third entry stores 2 in colorCount and
     * shows data[2].
     */
    private fun showColorCountPopup() {
        val data = mutableListOf<String>()
        data.addAll(AppUtil.getStringArray(R.array.color_count))
        val title = mContext().getString(R.string.color_count)
        mPopupSpinner.setData(data, title)
        mPopupSpinner.setCallback {
            getParams().colorCount = it
            requireView().findViewById<I18NTextView>(R.id.tvColorCount).text = data[it]
            sendData1()
        }
        XPopup.Builder(this@FXClubLightFragment.context).asCustom(mPopupSpinner).show()
    }

    /**
     * Same spinner flow as showColorCountPopup, but the chosen index is written to colorNum while
     * the shared tvColorCount label is updated from mColorCountStrs.
     */
    private fun showColorNumPopup() {
        val data = mColorCountStrs.toMutableList()
        val title = mContext().getString(R.string.color_count)
        mPopupSpinner.setData(data, title)
        mPopupSpinner.setCallback {
            getParams().colorNum = it
            requireView().findViewById<I18NTextView>(R.id.tvColorCount).text = mColorCountStrs[it]
            sendData1()
        }
        XPopup.Builder(this@FXClubLightFragment.context).asCustom(mPopupSpinner).show()
    }

    /**
     * One lazily created number popup is shared by the three labels. Each tap sets its title,
     * range and callback again before showing it.
     */
    private val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    override fun onShow() {
        super.onShow()
        // Under a ControlFragment parent, nothing is refreshed or sent unless this fragment is its
        // showFragment. Under any other parent this check is skipped.
        val parentFragment = parentFragment
        if (parentFragment is ControlFragment) {
            if (parentFragment.showFragment != this) {
                return
            }
        }

        // When the application has no control, the views keep their current values and nothing is
        // sent.
        if (BaseApplication.getInstance().control == null) return

        // The RangeSeekBars are set through setProgressSafe, while speed is set directly on the
        // plain SeekBar's progress.
        requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(getParams().lightness)
        requireView().findViewById<SeekBar>(R.id.sbSpeed).progress = getParams().speed
        requireView().findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(getParams().sat)
        // colorCount must be a valid index into mColorCountStrs, otherwise this line throws
        // ArrayIndexOutOfBoundsException.
        requireView().findViewById<I18NTextView>(R.id.tvColorCount).text = mColorCountStrs[getParams().colorCount]
        // The current parameters are sent on showing only when mInitNeedSend is true;
        // otherwise the views are refreshed without a send.
        if (mInitNeedSend) sendData1()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_fx_nightclub
    }

    override fun getFXName(): String {
        return "夜店特效"
    }

    companion object {

        /**
         * The effect type is stored in the arguments under the "type" key as a Serializable, and
         * it defaults to ClubLight when no type is given.
         */
        fun newInstance(type: EffectType = EffectType.ClubLight): FXClubLightFragment {
            val fragment = FXClubLightFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
