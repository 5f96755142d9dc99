/*
 * Bottom popup that shows a group's on/off state and lightness and reports each user change
 * through a callback of (group, isOn, lightness). onCreate wires the slider, its minus and plus
 * buttons and the switch, then marks the popup initialised and fills the views from the stored
 * group. setData may come before or after that, because it refreshes the views only once mIsInit
 * is true. setCallback must run before the user touches a control, since the callback is lateinit.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.LogUtils
import com.jaygoo.widget.RangeSeekBar
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

class PopupLightness(context: Context) : BottomPopupView(context) {

    private var mGroup: GroupInfo? = null
    /**
     * Set at the end of onCreate; until then setData only stores the group, because the views are
     * not built yet.
     */
    private var mIsInit = false
    private lateinit var mCallback: (GroupInfo?, Boolean, Int) -> Unit
    /**
     * Holds the last progress from the slider listener, so the switch callback sends the chosen
     * lightness along with the new on/off state.
     */
    private var mLightness = 0

    override fun onCreate() {
        super.onCreate()
        val s = String.format("亮度 %s%%", 0)
        findViewById<I18NTextView>(R.id.tvLabelLightness).text = s
        findViewById<RangeSeekBar>(R.id.sbLightness).setRange(0f, 100f)
        AppUtil.setSeekBarListener(findViewById<RangeSeekBar>(R.id.sbLightness), findViewById<ImageView>(R.id.imgMinusLightness),
                findViewById<ImageView>(R.id.imgPlusLightness)) { progress, _, isSkip ->
            findViewById<I18NTextView>(R.id.tvLabelLightness).text = String.format("亮度 %s%%", progress)
            mLightness = progress
            // Only changes where isSkip is false reach the callback.
            if (!isSkip) {
                // Slider changes always report the light as on, whatever the switch currently
                // shows.
                mCallback(mGroup, true, progress)
            }
        }
        findViewById<ImageView>(R.id.switchLight).setOnClickListener {
            findViewById<ImageView>(R.id.switchLight).isSelected = !findViewById<ImageView>(R.id.switchLight).isSelected
            changeOnOff()

            mCallback(mGroup, findViewById<ImageView>(R.id.switchLight).isSelected, mLightness)
        }
        // This default is overwritten at once by initView, which takes the selection from the
        // group's onOff.
        findViewById<ImageView>(R.id.switchLight).isSelected = true
        findViewById<ImageView>(R.id.switchLight).visibility = View.VISIBLE
        mIsInit = true

        initView()
    }

    fun setData(group: GroupInfo?) {
        mGroup = group
        if (mIsInit) {
            initView()
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.switchLight).isSelected = mGroup?.onOff ?: true
        // The slider, its step buttons and their alpha follow the switch, as when it is tapped.
        changeOnOff()
        // A group whose address equals 0xFFFF always shows 0 on the slider; any other group, or a
        // null one, shows groupLightness or 0.
        if (mGroup?.address == 0xFFFF) {
            findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(0)
        } else {
            findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(mGroup?.groupLightness?:0)
        }
    }

    private fun changeOnOff() {
        findViewById<RangeSeekBar>(R.id.sbLightness).isEnabled = findViewById<ImageView>(R.id.switchLight).isSelected
        findViewById<ImageView>(R.id.imgMinusLightness).isEnabled = findViewById<ImageView>(R.id.switchLight).isSelected
        findViewById<ImageView>(R.id.imgPlusLightness).isEnabled = findViewById<ImageView>(R.id.switchLight).isSelected
        // Example: with the switch off, the slider and both buttons are disabled and the seekbar
        // row is drawn at half opacity; with it on, they are enabled at full opacity.
        findViewById<LinearLayout>(R.id.layoutSeekbar).alpha = if (findViewById<RangeSeekBar>(R.id.sbLightness).isEnabled) 1f else 0.5f
    }

    fun setCallback(callback: (GroupInfo?, Boolean, Int) -> Unit) {
        mCallback = callback
    }

    override fun getImplLayoutId(): Int = R.layout.popup_lightness

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }
}
