/*
 * Runs a pixel-effect page with lightness, speed, background hue and direction controls, every one
 * sending through the inherited sendData1. On show it reloads those four in the same order, unless
 * a parent ControlFragment is showing another page.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelSingleMarqueeFragment : BasePixelFragment<IControlView, ControlPresenter>(),
    IControlView {

    companion object {
        /**
         * Stores the type as a Serializable under "type" in the arguments, which Android keeps
         * across recreation.
         */
        fun newInstance(type: PixelType): PixelSingleMarqueeFragment {
            val bundle = Bundle()
            val fragment =
                PixelSingleMarqueeFragment()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getFXName(): String {
        // With only an else branch, every effect type gets the same label.
        return when (mEffectType) {
            else -> "火焰特效"
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_single_marquee
    }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun onShow() {
        super.onShow()
        // Skip refreshing while another page is shown in the parent
        if (parentFragment is ControlFragment) {
            // A parent that is not a ControlFragment, or no parent at all, lets the refresh run.
            if ((parentFragment as ControlFragment).showFragment != this)
                return
        }
        refreshLightness()
        refreshSpeed()
        refreshbgHue()
        refreshDirection()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Lightness and speed drop callbacks flagged isSkip, but send whether isEnd is true or
        // false.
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
        // Background hue sends on every callback, whatever isEnd and isSkip say.
        initBgHue { hue, isEnd, isSkip ->

            sendData1()
        }
        // Direction changes carry no skip flag and are all sent.
        initDirection(false) {
            sendData1()
        }
    }


}
