/*
 * A fragment that shows the lightness, speed and colour-temperature controls for one lighting
 * effect. Each user change is written into the shared params from getParams() and then pushed with
 * sendData1(). initLayoutAfter wires the seek bars, the numeric-input popups and the
 * colour-temperature spinner. onShow copies the stored params back into those widgets, but only
 * while this fragment is the visible child. getFXName picks the display label from the first byte
 * of mCodeBytes.
 */
package com.teltavo.mesh.lishuai.ui.page.control.fx

import android.annotation.SuppressLint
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
 * Serves as its own IControlView, paired with the ControlPresenter created in initPresenter.
 */
class FXFireFragment : BaseFXFragment<IControlView, ControlPresenter>(), IControlView {


    //////////////////////////////////////////
    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun getFXName(): String {
        // Only the first code byte is checked, so mCodeBytes must be non-empty. Any value other
        // than the three listed gets the default label.
        return when(mCodeBytes[0].toInt()) {
            75 -> {
                "蜡烛"
            }
            65 -> {
                "SOS"
            }
            52 -> {
                "TV"
            }
            else -> {
                "火焰特效"
            }
        }
    }
    ///////////////////////////////////////////
    companion object {
        /**
         * The EffectType goes into the arguments bundle under the key "type", so it is set before
         * the fragment is attached.
         */
        fun newInstance(type: EffectType): FXFireFragment {
            val fragment = FXFireFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    ///////////////////////////////////////////

    private val mPopupSpinner: PopupSpinner by lazy { PopupSpinner(mContext()) }

    /**
     * A single lazily built popup serves both lightness and speed. Each setData call replaces its
     * title, range and callback before it is shown.
     */
    private val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    ///////////////////////////////////////////
    override fun setLayoutId(): Int {
        return R.layout.fragment_fx_tv
    }

    @SuppressLint("DefaultLocale")
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Starts on the first cct_type entry. onShow later replaces it with the entry at the
        // stored cctType.
        view!!.findViewById<I18NTextView>(R.id.tvHZ).text =
            AppUtil.getStringArray(R.array.cct_type)[0]

        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbLightness),
            view!!.findViewById<ImageView>(R.id.imgMinusLightness),
            view!!.findViewById<ImageView>(R.id.imgPlusLightness)
        ) { progress, _, isSkip ->
            view!!.findViewById<TextView>(R.id.tvProgressLightness).text = String.format("%s%%", progress)
            // The label follows every change, but params are updated and sent only when the
            // callback reports isSkip as false.
            if (!isSkip){
                getParams().lightness = progress
                sendData1()
            }
        }
        view!!.findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            // Typed lightness is limited to 0..100. The callback moves the bar, stores the value
            // and sends it.
            mPopNumInput.setData(
                getString(R.string.lightness),
                0,
                100
            ) {
                view!!.findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(it.toFloat())
                getParams().lightness = it
                sendData1()
            }.showPop()
        }

        // 速度
        AppUtil.setSeekBarListener(
            view!!.findViewById<SeekBar>(R.id.sbSpeed),
            view!!.findViewById<ImageView>(R.id.imgMinusSpeed),
            view!!.findViewById<ImageView>(R.id.imgPlusSpeed)
        ) { progress, _, isSkip ->
            view!!.findViewById<TextView>(R.id.tvProgressSpeed).text = String.format("%s", progress)
            if (!isSkip) {
                getParams().speed = progress
                sendData1()
            }
        }
        view!!.findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            // Typed speed is limited to 0..9, which matches the values the speed bar is expected
            // to carry.
            mPopNumInput.setData(
                getString(R.string.speed),
                0,
                9
            ) {
                view!!.findViewById<SeekBar>(R.id.sbSpeed).setProgress(it)
                getParams().speed = it
                sendData1()
            }.showPop()
        }

        view!!.findViewById<I18NTextView>(R.id.tvHZ).setOnClickListener {
            showCCTTypePopup()
        }
    }

    private fun showCCTTypePopup() {
        val list = ArrayList<String>()
        // The names are copied into a list so the callback can resolve the picked position. That
        // position is stored as cctType and used as an index into cct_type.
        list.addAll(mContext().resources.getStringArray(R.array.cct_type))
        mPopupSpinner.setData(list, mContext().getString(R.string.color_temperature))
        // The callback is set again on every open because the spinner instance is shared.
        mPopupSpinner.setCallback {
            getParams().cctType = it
            view!!.findViewById<I18NTextView>(R.id.tvHZ).text = list[it]
            sendData1()
        }
        XPopup.Builder(context).asCustom(mPopupSpinner).show()
    }

    override fun onShow() {
        super.onShow()
        // Returns early only when the parent is a ControlFragment showing another child. With any
        // other parent, the refresh always runs.
        if (parentFragment is ControlFragment && (parentFragment as ControlFragment).showFragment != this) {
            return
        }
        // The colour-temperature row follows the product's ctShow flag. When no product is set,
        // the row keeps its current visibility.
        val product = BaseApplication.getInstance().mControlProduct
        product?.let {
            view!!.findViewById<ConstraintLayout>(R.id.layoutCCTType).visibility =
                if (product.classifyBean.ctShow) View.VISIBLE else View.GONE
        }
        // The widgets refresh only while a control object exists. cctType must be a valid index
        // into cct_type.
        BaseApplication.getInstance().control?.let {
            view!!.findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(this.getParams().lightness)
            view!!.findViewById<SeekBar>(R.id.sbSpeed).progress = this.getParams().speed
            view!!.findViewById<I18NTextView>(R.id.tvHZ).text =
                AppUtil.getStringArray(R.array.cct_type)[this.getParams().cctType]
            // mInitNeedSend resends the restored params as soon as the page is shown.
            if (mInitNeedSend){
                sendData1()
            }
        }
    }
    ///////////////////////////////////////////
}
