/*
 * Sets up a pixel-effect control page whose sliders and pickers resend settings through two
 * inherited senders. Lightness, speed and length changes go through sendData1, while colour
 * temperature, GN and hue/saturation changes go through sendData2. onShow pulls stored values back
 * into the controls, but only when this page is the one a parent ControlFragment is showing.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelMeteorFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    companion object {
        /**
         * Stores the type as a Serializable under the key "type" in the arguments bundle, which
         * Android keeps when it recreates the fragment.
         */
        fun newInstance(type: PixelType): PixelMeteorFragment {
            val bundle = Bundle()
            val fragment =
                PixelMeteorFragment()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getFXName(): String {
        // Picks a label from the first byte of mCodeBytes; any first byte other than the three
        // listed falls to the last label.
        return when (mCodeBytes[0]) {
            0x41.toByte() -> "SOS"
            0x34.toByte() -> "TV"
            0x4B.toByte() -> "蜡烛"
            else -> "火焰特效"
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_meteor
    }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun onShow() {
        super.onShow()
        // Skip refreshing while another page is shown in the parent
        if (parentFragment is ControlFragment) {
            if ((parentFragment as ControlFragment).showFragment != this)
                return
        }
        refreshLightness()
        refreshSpeed()
        refreshLength()
        refreshModel()
        refreshColorTemperate()
        refreshHsvData()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Callbacks flagged isSkip send nothing; every other change is sent, whether isEnd is true
        // or false.
        initLightness { progress, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initSpeed { progress, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        // Passes 9 when mEffectType is PixelType.Meteor and 4 for any other type.
        initLength(if (mEffectType == PixelType.Meteor) 9 else 4) { progress, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initModel {
        }
        initColorTemperature { progress, isEnd, isSkip ->
            if (!isSkip) {
                sendData2()
            }
        }
        initGN { progress, isEnd, isSkip ->
            if (!isSkip) {
                sendData2()
            }
        }
        initHsv { hue, sat, isEnd, isSkip ->

            if (!isSkip) {
                sendData2()
            }
        }
    }


}
