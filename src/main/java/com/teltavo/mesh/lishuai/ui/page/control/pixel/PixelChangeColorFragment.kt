/*
 * Deprecated pixel-effect page that ties the controls from BasePixelFragment to two send calls.
 * Color and background picks pass the chosen index to sendData2, and HSV changes call sendData2
 * with no argument. Lightness, speed, length, direction, color temperature and G/N changes call
 * sendData1. getFXName picks a display label from the first element of mCodeBytes.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.os.Bundle
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment

@Deprecated("暂未使用")
class PixelChangeColorFragment : BasePixelFragment<IControlView, ControlPresenter>(), IControlView {

    override fun initPresenter(): ControlPresenter {
        return ControlPresenter()
    }

    override fun onShow() {
        super.onShow()
        val parentF = parentFragment
        if (parentF is ControlFragment) {
            if (parentF.showFragment != this) return
        }
    }

    companion object {
        /**
         * The PixelType goes into the arguments Bundle as a Serializable under "type", so it is
         * kept when Android recreates the fragment.
         */
        fun newInstance(type: PixelType): PixelChangeColorFragment {
            val fragment = PixelChangeColorFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Slider callbacks send only when isSkip is false, so nothing is sent while it is true.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        //初始化colors
        val title = getString(R.string.fx_Fire)
        // Only one color slot is requested, and the picked entry's index goes to sendData2
        // unchanged.
        initColors(1, title) {
            sendData2(it.index)
        }

        //背景色初始化
        initBgColor { sendData2(it.index) }

        //亮度
        initLightness { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //速度
        initSpeed { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //长度
        initLength(4) { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //方向
        initDirection(true) {
            // This callback gets no isSkip flag, so each direction change sends.
            sendData1()
        }

        //模式初始化
        initModel {
        }

        //色温初始化
        initColorTemperature { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //g,n初始化
        initGN { progress, isEnd, isSkip ->
            if (!isSkip) sendData1()
        }

        //hsv初始化
        initHsv { hue, sat, isEnd, isSkip ->
            if (!isSkip) sendData2()
        }
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_pixel_change_color
    }

    override fun getFXName(): String {
        // Reading element 0 throws if mCodeBytes is empty.
        val c = mCodeBytes[0]
        if (c == 0x41.toByte()) {
            return "SOS"
        } else if (c == 0x4B.toByte()) {
            return "蜡烛"
        } else if (c == 0x34.toByte()) {
            return "TV"
        }

        // Any first byte other than the three checked above falls back to this label.
        return "火焰特效"
    }

}
