/*
 * Builds the control page for a pixel marquee effect, which exposes only lightness and speed.
 * newInstance stores the PixelType under the "type" argument. initLayoutAfter links both sliders
 * to sendData1, and onShow reloads them when the parent ControlFragment is showing this page.
 * There are no color, direction or background controls, so nothing here calls sendData2.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelMarqueeFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    companion object {
        fun newInstance(type: PixelType): PixelMarqueeFragment {

            val args = Bundle()
            args.putSerializable("type", type)

            val fragment = PixelMarqueeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFXName(): String {
        // mEffectType has no effect here: every type gets the same name.
        return when (mEffectType) {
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
            // Returns early when another page is the one the ControlFragment is showing, so this
            // page does not refresh while hidden.
            if (parentFragment.showFragment != this) {
                return
            }
        }
        refreshLightness()
        refreshSpeed()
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
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_marquee
    }
}
