/*
 * Builds the control page for a pixel festival effect, with lightness, speed, background hue and
 * direction controls. newInstance stores the PixelType under the "type" argument. initLayoutAfter
 * links each control to sendData1, and onShow reloads the controls only when the parent
 * ControlFragment is showing this page. Every control here sends through sendData1; none uses
 * sendData2.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelFestivalFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    companion object {
        fun newInstance(type: PixelType): PixelFestivalFragment {

            val args = Bundle()
            args.putSerializable("type", type)

            val fragment = PixelFestivalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFXName(): String {
        return when (mCodeBytes[0].toInt()) {
            0x41 -> "SOS"
            0x34 -> "TV"
            0x4b -> "蜡烛"
            else -> "火焰特效"
        }
    }

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun onShow() {
        super.onShow()
        val parentFragment = parentFragment
        if (parentFragment is ControlFragment) {
            // Returns early when a sibling page is the visible one, so hidden pages do not
            // overwrite the shared controls.
            if (parentFragment.showFragment != this) {
                return
            }
        }
        refreshLightness()
        refreshSpeed()
        refreshbgHue()
        refreshDirection()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        initLightness { level, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initSpeed { level, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initBgHue { hue, isEnd, isSkip ->
            sendData1()
        }

        initDirection(false) {
            sendData1()
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_festival
    }
}
