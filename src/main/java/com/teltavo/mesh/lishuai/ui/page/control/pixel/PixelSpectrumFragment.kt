/*
 * Shows a pixel light control page for one PixelType, which is passed in through the fragment
 * arguments. When the page is shown it refreshes each control group, but inside a ControlFragment
 * it does so only if it is the visible child. The control callbacks set up in initLayoutAfter send
 * commands only for changes whose isSkip flag is false, and they use two send paths. getFXName
 * picks the effect label from the first code byte.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelSpectrumFragment : BasePixelFragment<IControlView, ControlPresenter>(),
    IControlView {

    companion object {
        /**
         * The PixelType is stored as a serializable argument under the key "type".
         */
        fun newInstance(type: PixelType) = PixelSpectrumFragment().apply {
            arguments = Bundle().apply {
                putSerializable("type", type)
            }
        }
    }

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun setLayoutId(): Int = R.layout.fragment_pixel_spectrum

    override fun onShow() {
        super.onShow()
        // Inside a ControlFragment, only refresh when this page is the one currently shown
        if (parentFragment is ControlFragment) {
            (parentFragment as ControlFragment).apply {
                // Inside apply, plain this means the ControlFragment, so the labelled this is
                // needed to compare against this page. If another child is showing, onShow returns
                // before any refresh runs.
                if (showFragment != this@PixelSpectrumFragment) {
                    return
                }
            }
        }
        refreshLightness()
        refreshSpeed()
        refreshModel()
        refreshColorTemperate()
        refreshHsvData()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Data is sent only when the callback reports isSkip as false. Brightness and speed go
        // through sendData1, while colour temperature, GN and HSV go through sendData2.
        initLightness { _, _, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initSpeed { _, _, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        // The model callback is empty, so choosing a model sends nothing from this page.
        initModel {
        }
        initColorTemperature { _, _, isSkip ->
            if (!isSkip) {
                sendData2()
            }
        }
        initGN { _, _, isSkip ->
            if (!isSkip) {
                sendData2()
            }
        }
        initHsv { _, _, _, isSkip ->
            if (!isSkip) {
                sendData2()
            }
        }
    }

    /**
     * Only three values of the first byte of mCodeBytes get their own labels. For example, 0x4B
     * gives the second label, and any unlisted byte falls through to the default label.
     */
    override fun getFXName(): String = when (mCodeBytes[0].toInt()) {
        0x41 -> "SOS"
        0x4B -> "蜡烛"
        0x34 -> "TV"
        else -> "火焰特效"
    }
}
