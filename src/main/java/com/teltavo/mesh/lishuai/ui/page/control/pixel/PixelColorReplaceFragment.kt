/*
 * Builds the control page for a pixel color-replace effect. It links the color slot, color-count,
 * lightness, speed and direction controls to the send helpers inherited from BasePixelFragment.
 * newInstance stores the PixelType in the arguments under "type". initLayoutAfter registers the
 * control callbacks, and onShow reloads the current values into the controls, but only when this
 * page is the one its ControlFragment parent is showing. Slider changes reach the device through
 * sendData1, and a picked color goes through sendData2 with the slot's index.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.getColorConversionMax
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelColorReplaceFragment : BasePixelFragment<IControlView, ControlPresenter>(),
        IControlView {

    companion object {
        fun newInstance(type: PixelType): PixelColorReplaceFragment {

            val args = Bundle()
            args.putSerializable("type", type)

            val fragment = PixelColorReplaceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFXName(): String {
        // The label comes from the first code byte: 0x41, 0x34 and 0x4b each map to a fixed
        // string, and any other value gets the last label.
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
            // A hidden sibling page inside the same ControlFragment returns here, so only the
            // visible page refreshes. Under any other parent the refresh always runs.
            if (parentFragment.showFragment != this) {
                return
            }
        }
        refreshLightness()
        refreshSpeed()
        refreshDirection()
        refreshColorCount()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        // One color slot, and it sends its own index with no offset, unlike PixelFireFragment.
        initColors(1, getString(R.string.fx_Fire)) {
            sendData2(it.index)
        }
        initColorCount(getColorConversionMax()) { colorCount, isEnd, isSkip ->
            refreshColors(colorCount)
        }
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
        initDirection(false) {
            sendData1()
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_color_replace
    }
}
