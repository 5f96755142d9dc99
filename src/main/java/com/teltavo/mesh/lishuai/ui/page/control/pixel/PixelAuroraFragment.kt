/*
 * Control page for a pixel light effect that offers lightness, speed and background hue controls
 * and hides the direction row. The base class supplies the init and refresh helpers and sendData1;
 * initLayoutAfter wires each control to sendData1, and onShow refreshes the three controls.
 * getFXName picks a display label from the first byte of the effect code.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

class PixelAuroraFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun onShow() {
        super.onShow()
        // Only refresh while this page is the one shown by the parent control page
        var parent = parentFragment
        if (parent is ControlFragment) {
            // Returning here skips the refresh calls for a page that is not the visible child;
            // under any other kind of parent the refresh runs.
            if (parent.showFragment != this) return
        }
        refreshLightness()
        refreshSpeed()
        refreshbgHue()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // GONE rather than INVISIBLE, so the row also takes no layout space.
        view!!.findViewById<LinearLayout>(R.id.layoutDirection).visibility = View.GONE
        // Lightness and speed send only unskipped updates. Background hue sends on every change.
        initLightness { value, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }
        initSpeed { value, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }
        initBgHue { value, isEnd, isSkip ->
            sendData1()
        }
    }

    override fun setLayoutId(): Int = R.layout.fragment_pixel_festival

    // Effect name chosen by the first byte of the effect code
    override fun getFXName(): String {
        // Only the first byte decides, and any byte not listed here gets the default label.
        when (mCodeBytes[0]) {
            0x34.toByte() -> return "TV"
            0x4B.toByte() -> return "蜡烛"
            0x41.toByte() -> return "SOS"
            else -> return "火焰特效"
        }
    }

    companion object {
        /**
         * Puts the type under the key "type" in the arguments bundle, which Android keeps across
         * fragment re-creation; code reading it must use the same key.
         */
        fun newInstance(type: PixelType): PixelAuroraFragment {
            val bundle = Bundle()
            val fragment = PixelAuroraFragment()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
