/*
 * Builds the control page for fire-style and moving-color pixel effects. The number of color slots
 * and their label depend on the PixelType passed to newInstance. Colors are sent through
 * sendData2: the background color uses slot 0, and the effect colors use slots 1 and up. Light
 * range, speed, length and direction go through sendData1. onShow reloads those values only when
 * the parent ControlFragment is showing this page.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

class PixelFireFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    companion object {
        fun newInstance(type: PixelType): PixelFireFragment {

            val args = Bundle()
            args.putSerializable("type", type)

            val fragment = PixelFireFragment()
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
            // Hidden sibling pages stop here, so only the visible page reloads its controls.
            if (parentFragment.showFragment != this) {
                return
            }
        }
        refreshLightRange()
        refreshSpeed()
        refreshLength()
        refreshBgColor()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        // view!! requires the layout to be created before this runs. Hiding the hint happens
        // regardless of effect type.
        view!!.findViewById<TextView>(R.id.tvClickHintColors).visibility = View.GONE
        var name = getString(R.string.fx_Fire)
        var count = 3
        // The defaults are the fire-effect label and 3 slots. For example, FxFire gives the
        // fire-color label with 1 slot, and TwoMove gives the move-color label with 2. ThreeMove
        // keeps the default 3 slots, and any unlisted type keeps the default label but drops to 1
        // slot.
        when (mEffectType) {

            PixelType.FxFire -> {
                name = getString(R.string.fire_color)
                count = 1
            }
            PixelType.SingleMove -> {
                name = getString(R.string.move_color)
                count = 1
            }

            PixelType.TwoMove -> {
                name = getString(R.string.move_color)
                count = 2
            }

            PixelType.ThreeMove -> {
                name = getString(R.string.move_color)
            }

            else -> {
                count = 1
            }
        }
        view!!.findViewById<I18NTextView>(R.id.tvMoveColorLabel).text = name

        // The count chosen above sets how many color slots are built. The label argument is always
        // the fire-effect string, whatever the effect type.
        initColors(count, getString(R.string.fx_Fire)) {
            // Each color slot sends its index plus one; the background color below sends index 0.
            sendData2(it.index + 1)
        }
        initBgColor {
            sendData2(0)
        }
        initLightRange { min, max, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initSpeed { level, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        initLength(9) { level, isEnd, isSkip ->
            if (!isSkip) {
                sendData1()
            }
        }
        // Passes true here, where the other pixel pages pass false.
        initDirection(true) {
            sendData1()
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_fire
    }
}
