/*
 * Shows a bottom sheet for editing one PixelParams.ColorInfo in one of two modes. Model 0 is color
 * temperature with a green-red shift and an optional lightness slider; model 1 is hue and
 * saturation. Call setData to supply the object and setCallback to supply the result handler, then
 * show the popup. onCreate wires each slider and its number-entry dialog to write straight into
 * mColorInfo, and loads five preset swatches from stored strings. refreshView then shows the
 * section that matches the model, and the confirm button passes the same edited object to the
 * callback.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.VibrateUtils
import com.jaygoo.widget.RangeSeekBar
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.ui.getCCTMax
import com.teltavo.mesh.lishuai.ui.getCCTMin
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.PresetColorView
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

class PopupPixelColor(context: Context) : BottomPopupView(context) {


    /**
     * Every slider, typed number and preset tap writes into this object. Because setData stores
     * the caller's reference, edits change the caller's object in place.
     */
    var mColorInfo = PixelParams.ColorInfo()
    private var mTitle = ""
    /**
     * Set only at the end of onCreate. Before that, setData just stores values, and onCreate's own
     * refreshView applies them.
     */
    private var mInit = false
    /**
     * Read only in model 0, where it decides whether the lightness row is visible.
     */
    private var mNeedLightness = false
    /**
     * Each entry is either a "hue,sat,value" string or an empty string for an unused slot. Index i
     * belongs to the i-th preset view.
     */
    private val mPresetColors by lazy { mutableListOf<String>() }
    private val mPresetViews by lazy { arrayListOf<PresetColorView>() }


    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }
        findViewById<I18NTextView>(R.id.tvModel1).setOnClickListener {
            mColorInfo.model = 0
            refreshView()
        }
        findViewById<I18NTextView>(R.id.tvModel2).setOnClickListener {
            mColorInfo.model = 1
            refreshView()
        }
        AppUtil.setSeekBarListener(
            findViewById<RangeSeekBar>(R.id.sbCCT),
            findViewById(R.id.imgMinusCCT),
            findViewById(R.id.imgPlusCCT)
        ) { progress, _, _ ->
            val tvProgress = findViewById<TextView>(R.id.tvProgressCCT)
            // The CCT slider counts in hundreds of kelvin. For example, progress 45 shows "4500K"
            // and stores 45.
            tvProgress.text = String.format("%sK", progress * 100)
            mColorInfo.colorTemperature = progress
        }
        findViewById<TextView>(R.id.tvProgressCCT).setOnClickListener {
            // The number dialog works in kelvin, so it gets the slider's bounds multiplied by 100.
            mPopNumInput.setData(
                context.getString(R.string.color_temperature),
                findViewById<RangeSeekBar>(R.id.sbCCT).minProgress.toInt() * 100,
                findViewById<RangeSeekBar>(R.id.sbCCT).maxProgress.toInt() * 100
            ) {
                // Integer division turns the typed kelvin back into slider units. For example,
                // 4550 becomes 45 and the remainder is dropped.
                findViewById<RangeSeekBar>(R.id.sbCCT).setProgress((it / 100).toFloat())
                mColorInfo.colorTemperature = it / 100
            }.showPop()
        }

        AppUtil.setSeekBarListener(
            findViewById<RangeSeekBar>(R.id.sbGN),
            findViewById(R.id.imgMinusGN),
            findViewById(R.id.imgPlusGN)
        ) { progress, _, _ ->
            val tvProgress = findViewById<TextView>(R.id.tvProgressGN)
            tvProgress.text = String.format("%s", progress)
            mColorInfo.gn = progress
        }
        findViewById<TextView>(R.id.tvProgressGN).setOnClickListener {
            mPopNumInput.setData(context.getString(R.string.green_red), -100, 100) {
                findViewById<RangeSeekBar>(R.id.sbGN).setProgress(it.toFloat())
                mColorInfo.gn = it
            }.showPop()
        }
        AppUtil.setSeekBarListener(
            findViewById<RangeSeekBar>(R.id.sbLightness),
            findViewById(R.id.imgMinusLightness),
            findViewById(R.id.imgPlusLightness)
        ) { progress, _, _ ->
            val tvProgress = findViewById<TextView>(R.id.tvProgressLightness)
            tvProgress.text = String.format("%s%%", progress)
            mColorInfo.bgLightness = progress
        }
        findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            mPopNumInput.setData(context.getString(R.string.lightness), 0, 100) {
                findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(it.toFloat())
                mColorInfo.bgLightness = it
            }.showPop()
        }
        AppUtil.setSeekBarListener(
            findViewById<RangeSeekBar>(R.id.sbSat),
            findViewById(R.id.imgMinusSat),
            findViewById(R.id.imgPlusSat)
        ) { progress, _, _ ->
            val tvProgress = findViewById<TextView>(R.id.tvProgressSat)
            tvProgress.text = String.format("%s%%", progress)
            mColorInfo.sat = progress
        }
        findViewById<TextView>(R.id.tvProgressSat).setOnClickListener {
            mPopNumInput.setData(context.getString(R.string.sat), 0, 100) {
                findViewById<RangeSeekBar>(R.id.sbSat).setProgress(it.toFloat())
                mColorInfo.sat = it
            }.showPop()
        }
        // This slider has no minus or plus buttons. The preview swatch is recomputed from the
        // current hue and saturation, with value fixed at 100.
        AppUtil.setSeekBarListener(findViewById<RangeSeekBar>(R.id.sbHue)) { progress, _, _ ->
            mColorInfo.hue = progress
            val tvProgress = findViewById<TextView>(R.id.tvProgressHue)
            tvProgress.text = String.format("%s°", progress)
            findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(
                toColor(
                    mColorInfo.hue,
                    mColorInfo.sat,
                    100
                )
            )
        }
        findViewById<TextView>(R.id.tvProgressHue).setOnClickListener {
            mPopNumInput.setData(context.getString(R.string.hue), 0, 360) {
                findViewById<RangeSeekBar>(R.id.sbHue).setProgress(it.toFloat())
                mColorInfo.hue = it
            }.showPop()
        }
        mPresetColors.clear()
        mPresetColors.addAll(AppUtil.getPresetColors("PresetColors"))
        // With nothing stored, five empty slots are created so each preset view has an entry to
        // read and to overwrite on long press.
        if (mPresetColors.isEmpty()) {
            mPresetColors.addAll(arrayListOf("", "", "", "", ""))
        }
        mPresetViews.clear()
        mPresetViews.addAll(
            arrayOf(
                findViewById<PresetColorView>(R.id.preset1),
                findViewById<PresetColorView>(R.id.preset2),
                findViewById<PresetColorView>(R.id.preset3),
                findViewById<PresetColorView>(R.id.preset4),
                findViewById<PresetColorView>(R.id.preset5)
            )
        )
        mPresetViews.forEachIndexed { index, presetColorView ->
            if (mPresetColors.size > index) {
                val presetHsv = mPresetColors[index]
                if (!TextUtils.isEmpty(presetHsv)) {
                    // Every comma-separated part must parse as an Int, otherwise toInt throws.
                    // Exactly three parts set the swatch; any other count makes it transparent.
                    val hsvList = presetHsv.split(",").map { it.toInt() }
                    if (hsvList.size == 3) {
                        presetColorView.setHsv(hsvList[0], hsvList[1], hsvList[2])
                    } else {
                        presetColorView.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
            presetColorView.setOnClickListener {
                // A transparent swatch counts as empty, so tapping it changes nothing.
                if (presetColorView.getColor() == Color.TRANSPARENT) {
                    return@setOnClickListener
                }
                mColorInfo.hue = presetColorView.getHSV()[0]
                mColorInfo.sat = presetColorView.getHSV()[1]
                // The preview uses the preset's hue with saturation and value both at 100.
                findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(
                    toColor(
                        mColorInfo.hue,
                        100,
                        100
                    )
                )
                findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(mColorInfo.sat)
                findViewById<RangeSeekBar>(R.id.sbHue).setProgressSafe(mColorInfo.hue)

            }
            presetColorView.setOnLongClickListener {
                // Saves the current hue and saturation with value fixed at 100. For example, hue
                // 120 and sat 80 become "120,80,100". The whole list is then persisted under the
                // key "PresetColors".
                val presetHsv = String.format("%s,%s,%s", mColorInfo.hue, mColorInfo.sat, 100)
                mPresetColors[index] = presetHsv
                AppUtil.savePresetColors("PresetColors", mPresetColors)
                presetColorView.setHsv(
                    mColorInfo.hue,
                    mColorInfo.sat,
                    100
                )
                VibrateUtils.vibrate(100)
                // Returning false tells Android the long press was not handled, so lifting the
                // finger can also fire the click listener, which applies the swatch just saved.
                return@setOnLongClickListener false
            }
        }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // mCallback is lateinit, so setCallback must be called before confirm is tapped,
            // otherwise this line throws.
            mCallback.invoke(mColorInfo)
            dismiss()
        }
        // Runs after all listeners are wired, so the correct section is visible and the sliders
        // start at the values of mColorInfo.
        refreshView()
        mInit = true
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView() {
        // A model other than 0 or 1 leaves section visibility and tab selection as they already
        // are.
        if (mColorInfo.model == 0) {
            findViewById<LinearLayout>(R.id.llCCT).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llColor).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layoutLightness).visibility =
                if (mNeedLightness) View.VISIBLE else View.GONE
            findViewById<I18NTextView>(R.id.tvModel1).isSelected = true
            findViewById<I18NTextView>(R.id.tvModel2).isSelected = false
            // The range is reapplied every time CCT mode is shown, before the progress is set, so
            // the progress is placed within the current bounds.
            findViewById<RangeSeekBar>(R.id.sbCCT).setRange(getCCTMin(), getCCTMax())
            findViewById<RangeSeekBar>(R.id.sbCCT).setProgressSafe(mColorInfo.colorTemperature)
            findViewById<RangeSeekBar>(R.id.sbGN).setProgressSafe(mColorInfo.gn)
            findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(mColorInfo.bgLightness)
        } else if (mColorInfo.model == 1) {
            findViewById<LinearLayout>(R.id.llCCT).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llColor).visibility = View.VISIBLE
            findViewById<I18NTextView>(R.id.tvModel1).isSelected = false
            findViewById<I18NTextView>(R.id.tvModel2).isSelected = true
            findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(mColorInfo.sat)
            findViewById<RangeSeekBar>(R.id.sbHue).setProgressSafe(mColorInfo.hue)
        }
    }

    /**
     * Replaces the edited object with the caller's reference. Before onCreate has run, only the
     * fields are stored; afterwards the view is refreshed at once.
     */
    fun setData(params: PixelParams.ColorInfo, title: String, needLightness: Boolean) {
        mTitle = title
        mColorInfo = params
        mNeedLightness = needLightness
        if (mInit) {
            refreshView()
        }
    }

    /**
     * Builds an opaque color from HSV, where the third argument is HSV value rather than HSL
     * lightness. Sat and value are percentages scaled to 0..1. For example, (240, 50, 100) becomes
     * {240, 0.5, 1.0}, a light blue.
     */
    private fun toColor(hue: Int, sat: Int, lightness: Int): Int {
        val hsv = floatArrayOf(
            hue.toFloat(),
            sat / 100f,
            lightness / 100f
        )
        return Color.HSVToColor(hsv)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_pixel_color
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }

    private lateinit var mCallback: ((PixelParams.ColorInfo) -> Unit)
    /**
     * One number-entry popup is shared by all five fields. Each tap calls setData on it again,
     * which replaces its title, bounds and result lambda before showing it.
     */
    protected val mPopNumInput by lazy { PopupInputNum(context) }
    fun setCallback(callback: (PixelParams.ColorInfo) -> Unit) {
        mCallback = callback
    }

    /**
     * Declares separate results for the two modes, colorTemperature with gn and hue with sat. This
     * class hands back the whole object through the lambda given to setCallback.
     */
    interface Callback {
        fun onCCTCallback(colorTemperature: Int, gn: Int)
        fun onColorCallback(hue: Int, sat: Int)
    }

}
