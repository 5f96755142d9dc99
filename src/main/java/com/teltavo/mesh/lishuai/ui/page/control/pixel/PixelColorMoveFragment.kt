/*
 * Pixel-effect page for moving colors, where the number of color slots depends on the effect type
 * and the selected group. Background picks send slot 0 and color picks send their index plus one
 * through sendData2, so both share one numbering. A group change rebuilds the slots, sends through
 * sendData1 and relabels the direction control. onShow and initLayoutAfter also call
 * reInitDirection, so the labels follow the current group.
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

class PixelColorMoveFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun onShow() {
        super.onShow()
        val parentF = parentFragment
        if (parentF is ControlFragment) {
            if (parentF.showFragment != this) return
        }

        refreshLightness()
        refreshSpeed()
        refreshLength()
        refreshBgColor()
        reInitDirection()
    }

    companion object {
        fun newInstance(type: PixelType): PixelColorMoveFragment {
            val fragment = PixelColorMoveFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Each view!! throws if the fragment has no view yet, so this must run after the layout is
     * inflated.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        //初始化colors
        view!!.findViewById<TextView>(R.id.tvClickHintColors).visibility = View.GONE
        val title = getString(R.string.move_color)
        view!!.findViewById<I18NTextView>(R.id.tvMoveColorLabel).setText(title)
        // Slots are numbered from 1 because 0 is sent for the background; with count 4 the slots
        // send 1 to 4.
        initColors(count, title) {
            sendData2(it.index + 1)
        }

        //背景色初始化
        initBgColor { sendData2(0) }

        //组初始化
        initGroups(2) {
            // count is read again here, so the slots match the new group before sendData1 sends
            // it.
            refreshColors(count)
            sendData1()
            reInitDirection()
        }

        //亮度
        initLightness { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //速度
        initSpeed { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //长度
        initLength(3) { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }
        reInitDirection()
    }

    /**
     * Group 0 shows left/right and passes true; any other group shows interlace/rebound and passes
     * false. Each call registers the direction callback again.
     */
    private fun reInitDirection() {
        val group = getParams().group
        if (group == 0) {
            view!!.findViewById<I18NTextView>(R.id.tvLeft).setText(getString(R.string.left))
            view!!.findViewById<I18NTextView>(R.id.tvRight).setText(getString(R.string.right))
            initDirection(true) {
                sendData1()
            }
        } else {
            view!!.findViewById<I18NTextView>(R.id.tvLeft).setText(getString(R.string.interlace))
            view!!.findViewById<I18NTextView>(R.id.tvRight).setText(getString(R.string.rebound))
            initDirection(false) {
                sendData1()
            }
        }
    }

    /**
     * Recomputed from getParams().group on every read. TwoMove gives 2 * group + 2, so group 1
     * yields 4, and ThreeMove with group 1 yields 6. Any other type gives group + 1.
     */
    val count: Int
        get() {
            return when (mEffectType) {
                PixelType.TwoMove -> {
                    val group = getParams().group
                    2 * group + 2
                }
                PixelType.ThreeMove -> {
                    val group = getParams().group
                    3 * group + 3
                }
                else -> {
                    val group = getParams().group
                    group + 1
                }
            }
        }

    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_color_move
    }

    override fun getFXName(): String {
        val c = mCodeBytes[0]
        if (c == 0x41.toByte()) {
            return "SOS"
        } else if (c == 0x4B.toByte()) {
            return "蜡烛"
        } else if (c == 0x34.toByte()) {
            return "TV"
        }

        return "火焰特效"
    }

}
