/*
 * Marquee-style pixel-effect page whose lightness, speed, HSV and direction controls all report
 * through sendData1. newInstance stores the PixelType in the arguments under "type". onShow
 * re-reads lightness, speed and direction, but only when this page is the one its ControlFragment
 * parent is showing.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelColorMarqueeFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun onShow() {
        super.onShow()
        val parentF = parentFragment
        if (parentF is ControlFragment) {
            // Returning here skips the refreshes while a different child is on screen; a parent of
            // any other type never causes the early return.
            if (parentF.showFragment != this) return
        }

        refreshLightness()
        refreshSpeed()
        refreshDirection()
    }

    companion object {
        fun newInstance(type: PixelType): PixelColorMarqueeFragment {
            val fragment = PixelColorMarqueeFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Every control, hsv included, reports through sendData1. Sliders send only when isSkip is
     * false.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        //亮度
        initLightness { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //速度
        initSpeed { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //hsv初始化
        initHsv { hue, sat, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //方向
        initDirection(false) {
            // Direction changes send on every call, with no isSkip check.
            sendData1()
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_color_marquee
    }

    override fun getFXName(): String {

        // The when has only an else branch, so every mEffectType gets the same fixed label.
        return when (mEffectType) {
            else -> {
                "火焰特效"
            }
        }

    }

}
