/*
 * Shared base for the pixel-effect control pages: it picks the effect a page edits from its "type"
 * argument and wires that page's seek bars, plus/minus buttons, number-input popup, colour pickers
 * and selector labels. Most user changes are written into the effect's PixelParams and then handed
 * to a subclass callback. The params live in the application-wide control's pixelMapList under the
 * effect's name, so each effect keeps its own settings, and getParams creates the entry on first
 * use. Subclasses call the initX methods once the view exists, the refreshX methods to push stored
 * params back into the widgets, and sendData1 or sendData2 to pass the params to the presenter.
 * The play button and onShow both read and write the control's pixelEffectPlayer and pixelType, so
 * the stop icon appears only on the page whose effect is the one playing.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.VibrateUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.mvp.i.BaseMeshView
import com.teltavo.mesh.lishuai.mvp.p.BaseMeshPresenter
import com.teltavo.mesh.lishuai.ui.CCTMax
import com.teltavo.mesh.lishuai.ui.CCTMin
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.popup.PopupPixelColor
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.PresetColorView
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AppUtil

/**
 * Generic over the page's view and presenter, so each subclass supplies its own presenter;
 * sendFXPlayer and sendPixel are reached through that presenter. The class also implements
 * BaseMeshView itself.
 */
abstract class BasePixelFragment<V : BaseMeshView, P : BaseMeshPresenter<V>> :
    BaseMeshFragment<V, P>(), BaseMeshView {

    /**
     * Returned by getParams when there is no control, when the control has no pixelMapList, or
     * when the map yields null. Writes made to it then stay in this fragment and never reach the
     * control.
     */
    protected var mParam = PixelParams()

    /**
     * Kept in step with mEffectType: each place in onCreate that sets the effect also resets this
     * field to that effect's codes.
     */
    protected var mCodeBytes = PixelType.Marquee.codes

    /**
     * The effect this page edits. Its name is the key into the control's pixelMapList, and the
     * value is compared against the control's pixelType.
     */
    protected var mEffectType: PixelType = PixelType.Marquee

    /**
     * One colour picker popup, created on the first showPickColor call. Every colour slot and the
     * background colour reuse it, and each call replaces its data and callback.
     */
    private var mPopPickColor: PopupPixelColor? = null

    protected var mInitNeedSend = true
    /**
     * One number-input popup shared by every tappable value label. Each click calls setData with
     * its own title, range and callback before showing it. The popup is created on first use, so
     * mContext() must be available by then.
     */
    protected val mPopNumInput: PopupInputNum by lazy { PopupInputNum(mContext()) }

    /**
     * Resets to Marquee before reading arguments. A fragment with no "type" argument, or with one
     * that is not a PixelType, therefore edits Marquee. A PixelType argument replaces it, and
     * mCodeBytes always follows the chosen effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEffectType = PixelType.Marquee
        mCodeBytes = mEffectType.codes

        val arg = arguments
        if (arg != null) {
            arg.getSerializable("type")?.let {
                if (it is PixelType) {
                    mEffectType = it
                    mCodeBytes = mEffectType.codes
                } else {
                    mEffectType = PixelType.Marquee
                    mCodeBytes = mEffectType.codes
                }
            }
        }
        Log.e("BaseFXFragment", "onCreate ${mEffectType}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If super.onCreateView returns null, no play listener is set. If the layout has no
        // imgPlayer, the listener is also skipped.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            findViewById<ImageView>(R.id.imgPlayer)?.apply {
                setOnClickListener {
                    // Toggles what the icon shows: playing only while this page's effect plays.
                    // With no control, or another effect playing, the first tap starts this one.
                    var playing = !(BaseApplication.getInstance().control?.let { it.pixelEffectPlayer && it.pixelType == mEffectType } ?: false)
                    setImageResource(if (playing) R.mipmap.ic_player_stop else R.mipmap.ic_player)

                    // The new play state and this page's effect are written to the shared control
                    // before sending, so onShow on any pixel page later reads the same state. With
                    // no control these writes are skipped, but sendFXPlayer is still called with a
                    // null control.
                    BaseApplication.getInstance().control?.pixelEffectPlayer = playing
                    BaseApplication.getInstance().control?.pixelType = mEffectType

                    mPresenter.sendFXPlayer(BaseApplication.getInstance().control, playing)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Clears the superclass's isCreate flag when the view is destroyed. onDetach clears it too, so
     * the flag is false after either step.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("BaseFXFragment", "onDestroyView ${mEffectType}")
        isCreate = false
    }

    override fun onDetach() {
        super.onDetach()
        Log.e("BaseFXFragment", "onDetach ${mEffectType}")
        isCreate = false

    }

    /**
     * The mode and icon are set before super.onShow() runs. When there is no control, neither is
     * touched.
     */
    override fun onShow() {
        Log.e("BaseFXFragment", "onShow ${mEffectType}")
        BaseApplication.getInstance().control?.apply {
            // Showing any pixel page switches the shared control into PixelEF mode before the icon
            // is refreshed.
            controlModel = ControlModel.PixelEF
            val isThisEffect =
                (pixelEffectPlayer) && (pixelType == mEffectType)
            // With no view, or no imgPlayer in it, the icon update is skipped.
            view?.findViewById<ImageView>(R.id.imgPlayer)?.apply {
                setImageResource(if (isThisEffect) R.mipmap.ic_player_stop else R.mipmap.ic_player)
            }
        }
        super.onShow()
    }

    override fun onTabChange(isShow: Boolean) {
        Log.e("BaseFXFragment", "onTabChange ${isShow}")
        super.onTabChange(isShow)
    }

    // Parameters of the current effect stored on the control, created on first use; falls back to mParam
    fun getParams(): PixelParams {
        return BaseApplication.getInstance().let { app ->
            app.control.let { control ->
                if (control?.pixelMapList?.containsKey(mEffectType.name) == true) {
                    control.pixelMapList[mEffectType.name]
                } else {
                    control?.pixelMapList?.set(mEffectType.name, PixelParams())
                    control?.pixelMapList?.get(mEffectType.name)
                }
            }
        } ?: mParam

    }

    /**
     * Binds sbLightness and its minus/plus buttons through AppUtil.setSeekBarListener, which
     * reports progress, isEnd and isSkip. The label shows the value as a percentage, so 75 reads
     * "75%". Tapping the label opens the number popup limited to 0..100. The typed value is
     * stored, pushed back to the bar by refreshLightness, and reported with isEnd true and isSkip
     * false.
     */
    fun initLightness(callback: (Int, Boolean, Boolean) -> Unit) {
        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbLightness),
            view!!.findViewById<ImageView>(R.id.imgMinusLightness),
            view!!.findViewById<ImageView>(R.id.imgPlusLightness)
        ) { progress: Int, isEnd: Boolean, isSkip: Boolean ->
            view!!.findViewById<TextView>(R.id.tvProgressLightness).setText(
                "%s%%".format(
                    progress
                )
            )
            // The value is stored only when isSkip is false; the callback receives it either way,
            // with both flags passed through.
            if(!isSkip){
                getParams().lightness = progress
            }
            callback(progress, isEnd, isSkip)
        }
        view!!.findViewById<TextView>(R.id.tvProgressLightness).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.lightness), 0, 100, lightnessInputCallback(
                    this, callback
                )
            )
                .showPop()
        }
    }

    // Whether the plus/minus buttons adjust the lower end of the light range
    private var mIsRangeMin = false

    /**
     * Binds the two-thumb sbLightRange and its buttons. User drags are throttled: a change is
     * stored and reported with isSkip false only if at least AppUtil.INTERVAL_TIME ms have passed
     * since the last stored change. Otherwise it is reported with isSkip true and not stored.
     * Releasing a thumb always stores both ends and reports isEnd true.
     */
    fun initLightRange(callback: (Int, Int, Boolean, Boolean) -> Unit) {
        view!!.findViewById<RangeSeekBar>(R.id.sbLightRange)
            .setOnRangeChangedListener(object : OnRangeChangedListener {
                // Shared by both thumbs, so the throttle counts moves of either end against the
                // same last stored time.
                private var lastTime = 0L
                override fun onRangeChanged(
                    bar: RangeSeekBar?,
                    min: Float,
                    max: Float,
                    isFromUser: Boolean
                ) {
                    // Float positions are truncated, so 24.9 is shown and stored as 24.
                    val minP = min.toInt()
                    val maxP = max.toInt()
                    view!!.findViewById<TextView>(R.id.tvProgressLightRange)
                        .setText("%s%%-%s%%".format(minP, maxP))
                    // Changes reported with isFromUser false, such as setProgress from the buttons
                    // or from refreshLightRange, always take the else branch and are not stored
                    // again here.
                    if ((System.currentTimeMillis() - lastTime) >= AppUtil.INTERVAL_TIME && (isFromUser)) {
                        lastTime = System.currentTimeMillis()

                        // Only user moves that pass the throttle are stored. A fast drag therefore
                        // stores at most one value per interval, plus the final value on release.
                        getParams().max = maxP
                        getParams().min = minP
                        callback(minP, maxP, false, false)
                    } else {
                        callback(minP, maxP, false, true)
                    }
                }

                override fun onStartTrackingTouch(
                    view: RangeSeekBar?,
                    isLeft: Boolean
                ) {
                }

                // Records which thumb was released last, so the minus/plus buttons move that end.
                // Both ends are read from the bar itself rather than from the last callback, and
                // each falls back to 0 if the bar is null.
                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                    mIsRangeMin = isLeft
                    val minP = view?.leftSeekBar?.progress?.toInt() ?: 0
                    val maxP = view?.rightSeekBar?.progress?.toInt() ?: 0

                    getParams().max = maxP
                    getParams().min = minP

                    callback(minP, maxP, true, false)
                }
            })
        // Acts only while the bar is enabled, and starts from the stored params rather than the
        // bar. The lower end may not drop below 0, and the upper end may not come within 25 of the
        // lower. A step that breaks either rule changes nothing. Example: min 20, max 45 with the
        // upper end selected gives maxP 44; the gap 24 is below 25, so the tap is ignored.
        view!!.findViewById<ImageView>(R.id.imgMinusLightRange).setOnClickListener {
            if (view!!.findViewById<RangeSeekBar>(R.id.sbLightRange).isEnabled) {
                var minP = getParams().min
                var maxP = getParams().max
                if (mIsRangeMin) {
                    minP--
                    if (minP < 0) {
                        return@setOnClickListener
                    }
                } else {
                    maxP--
                    if ((maxP - minP) < 25) {
                        return@setOnClickListener
                    }
                }

                getParams().max = maxP
                getParams().min = minP

                // Moves the bar to the accepted values. The callback that follows reports them as
                // a finished change.
                view!!.findViewById<RangeSeekBar>(R.id.sbLightRange).setProgress(minP.toFloat(), maxP.toFloat())
                callback(minP, maxP, true, false)
            }
        }
        // Mirrors the minus button: the lower end may not come within 25 of the upper, and the
        // upper end may not pass 100. Example: min 74, max 100 with the lower end selected gives
        // minP 75, gap 25, which is accepted; one more tap gives 76, gap 24, which is ignored.
        view!!.findViewById<ImageView>(R.id.imgPlusLightRange).setOnClickListener {
            if (view!!.findViewById<RangeSeekBar>(R.id.sbLightRange).isEnabled) {
                var minP = getParams().min
                var maxP = getParams().max
                if (mIsRangeMin) {
                    minP++
                    if ((maxP - minP) < 25) {
                        return@setOnClickListener
                    }
                } else {
                    maxP++
                    if (maxP > 100) {
                        return@setOnClickListener
                    }
                }

                getParams().max = maxP
                getParams().min = minP

                view!!.findViewById<RangeSeekBar>(R.id.sbLightRange).setProgress(minP.toFloat(), maxP.toFloat())
                callback(minP, maxP, true, false)
            }
        }
    }

    /**
     * Same pattern as initLightness, for sbSpeed, with the value shown as a bare number. The popup
     * accepts 0..9, and refreshSpeed moves the bar to the typed value.
     */
    fun initSpeed(callback: (Int, Boolean, Boolean) -> Unit) {
        AppUtil.setSeekBarListener(
            view!!.findViewById<SeekBar>(R.id.sbSpeed),
            view!!.findViewById<ImageView>(R.id.imgMinusSpeed),
            view!!.findViewById<ImageView>(R.id.imgPlusSpeed)
        ) { progress: Int, isEnd: Boolean, isSkip: Boolean ->
            view!!.findViewById<TextView>(R.id.tvProgressSpeed).setText(
                "%s".format(progress)
            )
            if(!isSkip) {
                getParams().speed = progress
            }
            callback(progress, isEnd, isSkip)
        }
        view!!.findViewById<TextView>(R.id.tvProgressSpeed).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.speed), 0, 9,
                speedInputCallback(
                    this,
                    callback
                )
            )
                .showPop()
        }
    }

    /**
     * The bar works in hundreds of Kelvin and the label multiplies by 100, so progress 56 reads
     * "5600K". The popup's limits are read from the bar's current min and max at click time, then
     * scaled by 100. They reflect CCTMin..CCTMax only after refreshColorTemperate has set that
     * range.
     */
    fun initColorTemperature(callback: (Int, Boolean, Boolean) -> Unit) {
        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbCCT),
            view!!.findViewById<ImageView>(R.id.imgMinusCCT),
            view!!.findViewById<ImageView>(R.id.imgPlusCCT)
        ) { progress: Int, isEnd: Boolean, isSkip: Boolean ->
            view!!.findViewById<TextView>(R.id.tvProgressCCT)
                .setText("%sK".format((progress) * 100))
            if(!isSkip) {
                getParams().colorTemperature = progress
            }
            callback(progress, isEnd, isSkip)
        }
        view!!.findViewById<TextView>(R.id.tvProgressCCT).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.color_temperature),
                view!!.findViewById<RangeSeekBar>(R.id.sbCCT).minProgress.toInt() * 100,
                view!!.findViewById<RangeSeekBar>(R.id.sbCCT).maxProgress.toInt() * 100,
                colorTemperatureInputCallback(
                    this,
                    callback
                )
            )
                .showPop()
        }
    }

    /**
     * Same pattern, for sbGN. The popup allows -100..100, so the value is signed, and -30 is shown
     * as "-30".
     */
    fun initGN(callback: (Int, Boolean, Boolean) -> Unit) {
        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbGN),
            view!!.findViewById<ImageView>(R.id.imgMinusGN),
            view!!.findViewById<ImageView>(R.id.imgPlusGN)
        ) { progress: Int, isEnd: Boolean, isSkip: Boolean ->
            view!!.findViewById<TextView>(R.id.tvProgressGN).setText("%s".format((progress)))
            if(!isSkip) {
                getParams().gn = progress
            }
            callback(progress, isEnd, isSkip)
        }
        view!!.findViewById<TextView>(R.id.tvProgressGN).setOnClickListener {
            mPopNumInput.setData(getString(R.string.green_red), -100, 100,
                gnInputCallback(
                    this,
                    callback
                )
            )
                .showPop()
        }
    }

    /**
     * Draws count dot markers in llBgSeekbar, separated by weighted spacers so the dots spread
     * evenly behind sbLength. The bar's max is set to count - 1, so each step sits on a dot. Bar
     * progress is zero-based, while the stored and reported length is one-based: with count 5 the
     * bar runs 0..4, and progress 2 means length 3.
     */
    fun initLength(count: Int, callback: (Int, Boolean, Boolean) -> Unit) {
        val bgLen = mContext().resources.getDimensionPixelOffset(R.dimen.px_20)
        // Removes markers from an earlier call, so calling this again does not stack dots.
        view!!.findViewById<LinearLayout>(R.id.llBgSeekbar).removeAllViews()
        for (i in 1..count) {
            val bg = View(requireContext())
            val bgPa = LinearLayout.LayoutParams(bgLen, bgLen)
            bg.setBackgroundResource(R.drawable.shape_while_point)
            view!!.findViewById<LinearLayout>(R.id.llBgSeekbar).addView(bg, bgPa)

            // Spacers go only between dots, so count dots get count - 1 spacers. Count 1 gives a
            // single dot and a bar max of 0.
            if (i < count) {
                val pl = View(requireContext())
                val pa1 = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { weight = 1f }
                view!!.findViewById<LinearLayout>(R.id.llBgSeekbar).addView(pl, pa1)
            }
        }
        view!!.findViewById<SeekBar>(R.id.sbLength).max = count - 1

        AppUtil.setSeekBarListener(
            view!!.findViewById<SeekBar>(R.id.sbLength),
            view!!.findViewById<ImageView>(R.id.imgMinusLength),
            view!!.findViewById<ImageView>(R.id.imgPlusLength)
        ) { progress: Int, isEnd: Boolean, isSkip: Boolean ->
            val length = progress + 1
            view!!.findViewById<TextView>(R.id.tvProgressLength).setText("%s".format((length)))
            if(!isSkip) {
                getParams().length = length
            }
            callback(length, isEnd, isSkip)
        }
        // The popup range 1..count matches the one-based length. lengthInputCallback stores the
        // value and sets the bar to value - 1.
        view!!.findViewById<TextView>(R.id.tvProgressLength).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.length),
                1,
                count,
                lengthInputCallback(
                    this,
                    callback
                )
            )
                .showPop()
        }
    }

    /**
     * Same marker layout and zero-based mapping as initLength, for sbColorCount inside
     * llBgSbColorCount. Progress 0 means one colour, and with count 4 progress 3 means four
     * colours.
     */
    fun initColorCount(count: Int, callback: (Int, Boolean, Boolean) -> Unit) {
        val bgLen = mContext().resources.getDimensionPixelOffset(R.dimen.px_20)
        view!!.findViewById<LinearLayout>(R.id.llBgSbColorCount).removeAllViews()
        for (i in 1..count) {
            val bg = View(requireContext())
            val bgPa = LinearLayout.LayoutParams(bgLen, bgLen)
            bg.setBackgroundResource(R.drawable.shape_while_point)
            view!!.findViewById<LinearLayout>(R.id.llBgSbColorCount).addView(bg, bgPa)

            if (i < count) {
                val pl = View(requireContext())
                val pa1 = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { weight = 1f }
                view!!.findViewById<LinearLayout>(R.id.llBgSbColorCount).addView(pl, pa1)
            }
        }
        view!!.findViewById<SeekBar>(R.id.sbColorCount).max = count - 1

        AppUtil.setSeekBarListener(
            view!!.findViewById<SeekBar>(R.id.sbColorCount),
            view!!.findViewById<ImageView>(R.id.imgMinusColorCount),
            view!!.findViewById<ImageView>(R.id.imgPlusColorCount)
        ) { progress: Int, isEnd: Boolean, isSkip: Boolean ->
            val colorCount = progress + 1
            view!!.findViewById<TextView>(R.id.tvProgressColorCount).setText("%s".format((colorCount)))
            if(!isSkip) {
                getParams().colorCount = colorCount
            }
            callback(colorCount, isEnd, isSkip)

        }
        // The popup accepts 1..count. Its callback moves the bar to value - 1 and reports the
        // value with isEnd true.
        view!!.findViewById<TextView>(R.id.tvProgressColorCount).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.color_count),
                1,
                count,
                colorCountInputCallback(
                    this, callback
                )
            )
                .showPop()
        }
    }

    /**
     * Opens the picker on the stored bgColor with needBgLightness true. The chosen colour is
     * stored, painted on cvBgColor by refreshBgColor, and then passed to callback.
     */
    fun initBgColor(callback: (PixelParams.ColorInfo) -> Unit) {
        view!!.findViewById<CardView>(R.id.cvBgColor).setOnClickListener {
            showPickColor(
                getParams().bgColor,
                getString(R.string.bg_color),
                true, bgColorCallback(this, callback)
            )
        }
    }

    /**
     * Builds a popup callback; this class always passes itself as base. Popup values count as
     * finished changes, so the callback receives isEnd true and isSkip false. The same holds for
     * the other input callbacks below.
     */
    private fun lightnessInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().lightness = it
        base.refreshLightness()
        callback(it, true, false)
    }

    /**
     * Stores the typed speed, then lets refreshSpeed move sbSpeed before the value is reported.
     */
    private fun speedInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().speed = it
        base.refreshSpeed()
        callback(it, true, false)
    }

    // The popup works in Kelvin, the seek bar in hundreds of Kelvin
    private fun colorTemperatureInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        val cct = it / 100
        base.getParams().colorTemperature = cct
        base.view!!.findViewById<RangeSeekBar>(R.id.sbCCT).setProgressSafe(cct)
        callback(cct, true, false)
    }

    private fun gnInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().gn = it
        base.view!!.findViewById<RangeSeekBar>(R.id.sbGN).setProgressSafe(it)
        callback(it, true, false)
    }

    /**
     * Converts the one-based length back to the bar's zero-based progress, so 3 becomes 2.
     */
    private fun lengthInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().length = it
        base.view!!.findViewById<SeekBar>(R.id.sbLength).progress = it - 1
        callback(it, true, false)
    }

    private fun colorCountInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.view!!.findViewById<SeekBar>(R.id.sbColorCount).progress = it - 1
        callback(it, true, false)
    }

    /**
     * The HSV callback always carries hue and saturation together, so the typed hue is paired with
     * the stored sat.
     */
    private fun hueInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().hue = it
        base.view!!.findViewById<RangeSeekBar>(R.id.sbHue).setProgressSafe(it)
        callback(it, base.getParams().sat, true, false)
    }

    /**
     * Pairs the typed saturation with the stored hue, for the same two-value callback.
     */
    private fun satInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().sat = it
        base.view!!.findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(it)
        callback(base.getParams().hue, it, true, false)
    }

    /**
     * Writes only bgHue; hasBgHue is left as it is.
     */
    private fun bgHueInputCallback(
        base: BasePixelFragment<V, P>,
        callback: (Int, Boolean, Boolean) -> Unit,
    ): (Int) -> Unit = {
        base.getParams().bgHue = it
        base.view!!.findViewById<RangeSeekBar>(R.id.sbbgHue).setProgressSafe(it)
        callback(it, true, false)
    }

    /**
     * Store first, repaint the card second, report last, so the callback sees params that already
     * hold the new colour.
     */
    private fun bgColorCallback(
        base: BasePixelFragment<V, P>,
        callback: (PixelParams.ColorInfo) -> Unit,
    ): (PixelParams.ColorInfo) -> Unit = {
        base.getParams().bgColor = it
        base.refreshBgColor()
        callback(it)
    }

    /**
     * Builds the callback for colour slot index. The subclass callback runs first. The colour is
     * then stored into colors[index] and painted on that slot, but only while isShowed() is true.
     */
    private fun initColorsCallback(
        base: BasePixelFragment<V, P>,
        index: Int,
        view: CardView,
        colorsCallback: (PixelParams.ColorInfo) -> Unit,
    ): (PixelParams.ColorInfo) -> Unit = {
        colorsCallback.invoke(it)
        if (base.isShowed()) {
            getParams().colors[index] = it
            view.setCardBackgroundColor(getParams().getColorFromIndex(index).color)
        }
    }

    /**
     * Shows the first count slots through refreshColors. Each of the twelve slots then gets a
     * click handler that opens the picker on that slot's colour with needBgLightness false. The
     * extra paint here is skipped for indexes at or beyond colors.size.
     */
    fun initColors(count: Int, title: String, callback: (PixelParams.ColorInfo) -> Unit) {
        refreshColors(count)

        for (i in mColorViews.indices) {
            val view = mColorViews[i]

            if (getParams().colors.size > i) {
                view.setCardBackgroundColor(getParams().getColorFromIndex(i).color)
            }
            view.setOnClickListener {
                showPickColor(
                    getParams().getColorFromIndex(i),
                    title,
                    false, initColorsCallback(this, i, view, callback)
                )
            }
        }
    }

    /**
     * Three mutually exclusive labels map to direction values: tvLeft 0, tvRight 1, tvCycle 2.
     * needCycle false hides tvCycle but keeps its listener. refreshDirection at the end selects
     * the label for the stored direction.
     */
    fun initDirection(needCycle: Boolean, callback: (Int) -> Unit) {
        val tvCycle = view!!.findViewById<I18NTextView>(R.id.tvCycle)
        tvCycle.visibility = if (needCycle) View.VISIBLE else View.GONE

        view!!.findViewById<I18NTextView>(R.id.tvLeft).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvLeft).setSelected(true)
            view!!.findViewById<I18NTextView>(R.id.tvCycle).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvRight).setSelected(false)

            getParams().direction = 0
            callback(0)
        }
        view!!.findViewById<I18NTextView>(R.id.tvCycle).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvLeft).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvCycle).setSelected(true)
            view!!.findViewById<I18NTextView>(R.id.tvRight).setSelected(false)

            getParams().direction = 2
            callback(2)
        }
        view!!.findViewById<I18NTextView>(R.id.tvRight).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvLeft).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvCycle).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvRight).setSelected(true)

            getParams().direction = 1
            callback(1)
        }
        refreshDirection()
    }

    /**
     * Count 2 shows only tvSingleGroup and tvGroupRight; any other count also shows the two centre
     * labels. On setup tvSingleGroup is marked selected. Each label stores and reports its own
     * group: single 0, centre labels 1 and 2, and the right label as worked out below.
     */
    fun initGroups(count: Int, callback: (Int) -> Unit) {
        if (count == 2) {
            // 双组灯
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).visibility = View.GONE
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).visibility = View.GONE

            view!!.findViewById<I18NTextView>(R.id.tvGroupRight).text = getString(R.string.double_group)
        } else {
            //四组
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).visibility = View.VISIBLE
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).visibility = View.VISIBLE

            view!!.findViewById<I18NTextView>(R.id.tvGroupRight).text = getString(R.string.four_group)
        }
        view!!.findViewById<I18NTextView>(R.id.tvSingleGroup).setSelected(true)
        view!!.findViewById<I18NTextView>(R.id.tvSingleGroup).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvSingleGroup).setSelected(true)
            view!!.findViewById<I18NTextView>(R.id.tvGroupRight).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).setSelected(false)

            getParams().group = 0
            callback(0)
        }

        view!!.findViewById<I18NTextView>(R.id.tvGroupRight).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvSingleGroup).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupRight).setSelected(true)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).setSelected(false)
            // With count 2 the right label is group 1; otherwise it is count - 1, so 3 for four
            // groups.
            val group = if (count == 2) 1 else count - 1

            getParams().group = group
            callback(group)
        }

        view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvSingleGroup).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupRight).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).setSelected(true)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).setSelected(false)

            getParams().group = 1
            callback(1)
        }

        view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).setOnClickListener {
            view!!.findViewById<I18NTextView>(R.id.tvSingleGroup).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupRight).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter1).setSelected(false)
            view!!.findViewById<I18NTextView>(R.id.tvGroupCenter2).setSelected(true)

            getParams().group = 2
            callback(2)
        }
    }

    /**
     * initHsv and initBgHue both refill the views list, so after both have run it holds whichever
     * preset set was loaded last, and refreshbgHue enables or disables that set. The colour and
     * background preset strings are kept in lists of their own.
     */
    private val mPresetColors: MutableList<String> by lazy { ArrayList<String>() }
    private val mBgPresetColors: MutableList<String> by lazy { ArrayList<String>() }
    private val mPresetViews: ArrayList<PresetColorView> by lazy { ArrayList<PresetColorView>() }
    /**
     * Resolved from the current view on every use, so that must come after the view exists. There
     * are twelve slots, and refreshColors hides those at or beyond count.
     */
    private val mColorViews: Array<CardView> get() =
        arrayOf(
            view!!.findViewById(R.id.cvColor1),
            view!!.findViewById(R.id.cvColor2),
            view!!.findViewById(R.id.cvColor3),
            view!!.findViewById(R.id.cvColor4),
            view!!.findViewById(R.id.cvColor5),
            view!!.findViewById(R.id.cvColor6),
            view!!.findViewById(R.id.cvColor7),
            view!!.findViewById(R.id.cvColor8),
            view!!.findViewById(R.id.cvColor9),
            view!!.findViewById(R.id.cvColor10),
            view!!.findViewById(R.id.cvColor11),
            view!!.findViewById(R.id.cvColor12)
        )

    /**
     * Model 0 shows the CCT and GN panels, and any other model shows the HSV panel (see
     * refreshModel). tvModel1 starts selected. Each click stores the model, reports it, and then
     * lets refreshModel update the panels and the selection.
     */
    fun initModel(callback: (Int) -> Unit) {
        view!!.findViewById<I18NTextView>(R.id.tvModel1).setSelected(true)
        view!!.findViewById<I18NTextView>(R.id.tvModel1).setOnClickListener {
            getParams().model = 0
            callback(0)
            refreshModel()
        }

        view!!.findViewById<I18NTextView>(R.id.tvModel2).setOnClickListener {
            getParams().model = 1
            callback(1)
            refreshModel()
        }
    }

    /**
     * Loads saved presets under "PresetColors" through AppUtil and binds them to preset1..preset5.
     * Each entry is saved as "hue,sat,value". An entry with three numbers paints its view, an
     * entry with any other count of fields makes the view transparent, and an empty entry leaves
     * the view unchanged.
     */
    fun initHsv(callback: (Int, Int, Boolean, Boolean) -> Unit) {
        mPresetColors.also {
            it.clear()
            it.addAll(AppUtil.getPresetColors("PresetColors"))
            // When nothing is saved, five empty entries are added so the long-press handler can
            // assign by index i for each of the five views.
            if (it.isEmpty()) {
                it.addAll(arrayListOf("", "", "", "", ""))
            }
        }

        mPresetViews.also {
            it.clear()
            it.addAll(
                listOf<PresetColorView>(
                    view!!.findViewById(R.id.preset1),
                    view!!.findViewById(R.id.preset2),
                    view!!.findViewById(R.id.preset3),
                    view!!.findViewById(R.id.preset4),
                    view!!.findViewById(R.id.preset5)
                )
            )
        }
        for ((i, presetColorView) in mPresetViews.withIndex()) {
            if (mPresetColors.size > i) {
                mPresetColors[i].let {
                    if (!TextUtils.isEmpty(it)) {
                        val list = it.split(",").map { it.toInt() }
                        if (list.size == 3) {
                            presetColorView.setHsv(list[0], list[1], list[2])
                        } else {
                            presetColorView.setBackgroundColor(Color.TRANSPARENT)
                        }
                    }
                }
            }
            presetColorView.setOnClickListener {
                // A transparent preset counts as empty and ignores taps.
                if (presetColorView.color == Color.TRANSPARENT) {
                    return@setOnClickListener
                }
                // Only hue and saturation are taken from the preset, and the swatch is drawn at
                // full saturation. A preset 200,40,100 stores hue 200 and sat 40 but paints
                // toColor(200, 100, 100).
                val hsv = presetColorView.hsv
                val hue = hsv[0]
                val sat = hsv[1]

                getParams().sat = sat
                getParams().hue = hue

                view!!.findViewById<CardView>(R.id.cvSelColor)
                    .setCardBackgroundColor(toColor(hue, 100, 100))
                view!!.findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(sat)
                view!!.findViewById<RangeSeekBar>(R.id.sbHue).setProgressSafe(hue)
                callback(hue, sat, true, false)
            }
            // Saves the current hue and sat with value 100 into slot i, persists the whole list,
            // repaints the view and vibrates for 100 ms. Returning false leaves the long press
            // unconsumed, so Android may still deliver the click on release.
            presetColorView.setOnLongClickListener {
                val color = "%s,%s,%s".format(getParams().hue, getParams().sat, 100)
                mPresetColors[i] = color
                AppUtil.savePresetColors("PresetColors", mPresetColors)

                presetColorView.setHsv(getParams().hue, getParams().sat, 100)
                VibrateUtils.vibrate(100)
                false
            }
        }

        view!!.findViewById<TextView>(R.id.tvProgressHue).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.hue), 0, 360,
                hueInputCallback(
                    this,
                    callback
                )
            )
                .showPop()
        }
        // The saturation bar has no minus/plus buttons. Only non-skipped values are stored and
        // reported, always with isEnd true; the incoming isEnd is ignored. Skipped moves update
        // only the label.
        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbSat)
        ) { sat: Int, _: Boolean, isSkip: Boolean ->
            view!!.findViewById<TextView>(R.id.tvProgressSat).setText(
                "%s%%".format(
                    sat
                )
            )
            if(!isSkip) {
                getParams().sat = sat

                view!!.findViewById<RangeSeekBar>(R.id.sbSat).setProgress(sat.toFloat())
                view!!.findViewById<CardView>(R.id.cvSelColor)
                    .setCardBackgroundColor(toColor(getParams().hue, getParams().sat, 100))
                view!!.findViewById<CardView>(R.id.cvSelColor)
                    .setCardBackgroundColor(toColor(getParams().hue, 100, 100))
                callback(getParams().hue, sat, true, false)
            }
        }
        view!!.findViewById<TextView>(R.id.tvProgressSat).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.sat), 0, 100,
                satInputCallback(
                    this,
                    callback
                )
            )
                .showPop()
        }
        // Unlike saturation, every hue move is stored and reported, skipped or not, with its own
        // isEnd and isSkip. The swatch follows the stored hue and sat: hue 120 with sat 50 paints
        // toColor(120, 50, 100) and the label reads "120°".
        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbHue)
        ) { hue: Int, isEnd: Boolean, isSkip: Boolean ->

            getParams().hue = hue

            view!!.findViewById<CardView>(R.id.cvSelColor)
                .setCardBackgroundColor(toColor(getParams().hue, getParams().sat, 100))
            callback(getParams().hue, getParams().sat, isEnd, isSkip)
            view!!.findViewById<TextView>(R.id.tvProgressHue).setText("%s°".format(hue))
        }
    }

    /**
     * Same preset scheme as initHsv, under "PresetBgColors" with bgPreset1..bgPreset5, but only
     * hue is used. Taps set bgHue, and long presses save "bgHue,100,100".
     */
    fun initBgHue(callback: (Int, Boolean, Boolean) -> Unit) {
        mBgPresetColors.also {
            it.clear()
            it.addAll(AppUtil.getPresetColors("PresetBgColors"))
            if (it.isEmpty()) {
                it.addAll(arrayListOf("", "", "", "", ""))
            }
        }

        mPresetViews.also {
            it.clear()
            it.addAll(
                listOf<PresetColorView>(
                    view!!.findViewById(R.id.bgPreset1),
                    view!!.findViewById(R.id.bgPreset2),
                    view!!.findViewById(R.id.bgPreset3),
                    view!!.findViewById(R.id.bgPreset4),
                    view!!.findViewById(R.id.bgPreset5)
                )
            )
        }

        for ((i, presetColorView) in mPresetViews.withIndex()) {
            if (mBgPresetColors.size > i) {
                mBgPresetColors[i].let {
                    if (!TextUtils.isEmpty(it)) {
                        val list = it.split(",").map { it.toInt() }
                        if (list.size == 3) {
                            presetColorView.setHsv(list[0], list[1], list[2])
                        } else {
                            presetColorView.setBackgroundColor(Color.TRANSPARENT)
                        }
                    }
                }
            }
            presetColorView.setOnClickListener {
                if (presetColorView.color == Color.TRANSPARENT) {
                    return@setOnClickListener
                }
                val hsv = presetColorView.hsv
                val hue = hsv[0]

                getParams().bgHue = hue

                view!!.findViewById<CardView>(R.id.cvSelBgColor)
                    .setCardBackgroundColor(toColor(hue, 100, 100))
                view!!.findViewById<RangeSeekBar>(R.id.sbbgHue).setProgressSafe(hue)
                callback(hue, true, false)
            }

            presetColorView.setOnLongClickListener {
                val color = "%s,%s,%s".format(getParams().bgHue, 100, 100)
                mBgPresetColors[i] = color
                AppUtil.savePresetColors("PresetBgColors", mBgPresetColors)

                presetColorView.setHsv(getParams().bgHue, 100, 100)
                VibrateUtils.vibrate(100)
                false
            }
        }

        view!!.findViewById<TextView>(R.id.tvProgressbgHue).setOnClickListener {
            mPopNumInput.setData(
                getString(R.string.bg_color), 0, 360,
                bgHueInputCallback(this, callback)
            )
                .showPop()
        }
        // Every move is stored in bgHue and reported, skipped or not. The swatch is drawn at full
        // saturation and value.
        AppUtil.setSeekBarListener(
            view!!.findViewById<RangeSeekBar>(R.id.sbbgHue)
        ) { hue: Int, isEnd: Boolean, isSkip: Boolean ->

            getParams().bgHue = hue

            view!!.findViewById<CardView>(R.id.cvSelBgColor)
                .setCardBackgroundColor(toColor(hue, 100, 100))

            callback(getParams().bgHue, isEnd, isSkip)
            view!!.findViewById<TextView>(R.id.tvProgressbgHue).setText("%s°".format(hue))
        }

        // Toggles hasBgHue and lets refreshbgHue enable or dim the background controls. callback
        // is not called here, so the toggle itself is not reported.
        view!!.findViewById<TextView>(R.id.tvNoBgColor).setOnClickListener {
            getParams().hasBgHue =
                !getParams().hasBgHue
            refreshbgHue()
        }
    }

    /**
     * Each call replaces the shared popup's data and callback, so only the latest caller receives
     * the result. needBgLightness is passed through: true for the background colour, false for the
     * colour slots.
     */
    fun showPickColor(
        colorInfo: PixelParams.ColorInfo,
        title: String,
        needBgLightness: Boolean,
        callback: (PixelParams.ColorInfo) -> Unit
    ) {
        if (mPopPickColor == null) {
            mPopPickColor = PopupPixelColor(mContext())
        }
        mPopPickColor!!.setData(colorInfo, title, needBgLightness)
        mPopPickColor!!.setCallback(callback)
        XPopup.Builder(mContext()).asCustom(mPopPickColor).show()
    }

    fun refreshLightness() {
        view!!.findViewById<RangeSeekBar>(R.id.sbLightness).setProgressSafe(getParams().lightness)
    }

    fun refreshLightRange() {
        view!!.findViewById<RangeSeekBar>(R.id.sbLightRange)
            .setProgress(getParams().min.toFloat(), getParams().max.toFloat())
    }

    fun refreshSpeed() {
        view!!.findViewById<SeekBar>(R.id.sbSpeed).setProgress(getParams().speed)
    }

    /**
     * Stored length is one-based and bar progress zero-based, so length 1 becomes progress 0.
     */
    fun refreshLength() {
        view!!.findViewById<SeekBar>(R.id.sbLength).setProgress(getParams().length - 1)
    }

    fun refreshDirection() {
        view!!.findViewById<I18NTextView>(R.id.tvLeft).setSelected(getParams().direction == 0)
        view!!.findViewById<I18NTextView>(R.id.tvCycle).setSelected(getParams().direction == 2)
        view!!.findViewById<I18NTextView>(R.id.tvRight).setSelected(getParams().direction == 1)
    }

    fun refreshColorTemperate() {
        // The range is set first, so the stored value is applied against CCTMin..CCTMax rather
        // than the bar's previous range.
        view!!.findViewById<RangeSeekBar>(R.id.sbCCT).setRange(CCTMin, CCTMax)
        view!!.findViewById<RangeSeekBar>(R.id.sbCCT).setProgressSafe(getParams().colorTemperature)
    }

    /**
     * Any model other than 0 takes the HSV branch.
     */
    fun refreshModel() {
        val mode = getParams().model
        if (mode == 0) {
            view!!.findViewById<ConstraintLayout>(R.id.layoutCCT).visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.layoutGN).visibility = View.VISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.layoutHSV).visibility = View.GONE
            view!!.findViewById<I18NTextView>(R.id.tvModel1).isSelected = true
            view!!.findViewById<I18NTextView>(R.id.tvModel2).isSelected = false
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.layoutCCT).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.layoutGN).visibility = View.GONE
            view!!.findViewById<ConstraintLayout>(R.id.layoutHSV).visibility = View.VISIBLE
            view!!.findViewById<I18NTextView>(R.id.tvModel1).isSelected =
                false
            view!!.findViewById<I18NTextView>(R.id.tvModel2).isSelected =
                true
        }
    }

    fun refreshBgColor() {
        view!!.findViewById<CardView>(R.id.cvBgColor)
            .setCardBackgroundColor(getParams().bgColor.color)
    }

    /**
     * Moves the bar to colorCount - 1 and shows exactly colorCount slots, so 3 shows
     * cvColor1..cvColor3.
     */
    fun refreshColorCount() {
        view!!.findViewById<SeekBar>(R.id.sbColorCount).setProgress(getParams().colorCount - 1)
        refreshColors(getParams().colorCount)
    }

    /**
     * All twelve slots are repainted from getColorFromIndex, including hidden ones, so a slot
     * keeps its colour when it is shown again.
     */
    fun refreshColors(count: Int) {
        for (i in mColorViews.indices) {
            val view = mColorViews[i]
            view.visibility = if (count > i) View.VISIBLE else View.GONE
            view.setCardBackgroundColor(getParams().getColorFromIndex(i).color)
        }
    }

    /**
     * With hasBgHue true, the hue bar, label, swatch, the views currently in mPresetViews and
     * clBgColor are enabled at full opacity. With false they are disabled, clBgColor is dimmed to
     * 0.2 and tvNoBgColor is marked selected.
     */
    fun refreshbgHue() {
        view!!.findViewById<RangeSeekBar>(R.id.sbbgHue).setProgressSafe(getParams().bgHue)

        view!!.findViewById<TextView>(R.id.tvNoBgColor).isSelected = !getParams().hasBgHue

        //选择颜色
        view!!.findViewById<ConstraintLayout>(R.id.clBgColor).isEnabled = getParams().hasBgHue
        view!!.findViewById<RangeSeekBar>(R.id.sbbgHue).isEnabled = getParams().hasBgHue
        view!!.findViewById<TextView>(R.id.tvProgressbgHue).isEnabled = getParams().hasBgHue
        view!!.findViewById<CardView>(R.id.cvSelBgColor).isEnabled = getParams().hasBgHue
        mPresetViews.forEach {
            it.isEnabled = getParams().hasBgHue
        }
        view!!.findViewById<ConstraintLayout>(R.id.clBgColor).alpha =
            if (getParams().hasBgHue) 1F else 0.2F
    }

    /**
     * Updates the saturation bar, the swatch at full saturation and the hue label from the params.
     * sbHue's position is not set here.
     */
    fun refreshHsvData() {
        Log.e("refreshHsvData", "${mEffectType.name} ${GsonUtils.toJson(getParams())}")
        view!!.findViewById<RangeSeekBar>(R.id.sbSat).setProgressSafe(getParams().sat)

        view!!.findViewById<CardView>(R.id.cvSelColor)
            .setCardBackgroundColor(toColor(getParams().hue, 100, 100))
        view!!.findViewById<TextView>(R.id.tvProgressHue).setText("%s°".format(getParams().hue))
    }

    /**
     * Hue is in degrees. Saturation and the third value are percentages scaled to 0..1 for
     * Color.HSVToColor, which returns an opaque colour, so toColor(240, 100, 100) gives pure blue.
     */
    fun toColor(hue: Int, sat: Int, lightness: Int): Int {
        return Color.HSVToColor(floatArrayOf(hue.toFloat(), sat / 100f, lightness / 100F))
    }

    /**
     * Sends this effect's params with 0 as the fourth argument and colour index 0. sendData2
     * passes 1 instead, and its overload also passes a chosen colour index.
     */
    protected fun sendData1() {
        mPresenter.sendPixel(
            BaseApplication.getInstance().control,
            getParams(), mEffectType, 0, 0
        )
    }

    protected fun sendData2() {
        mPresenter.sendPixel(
            BaseApplication.getInstance().control,
            getParams(), mEffectType, 1, 0
        )
    }

    protected fun sendData2(colorIndex: Int) {
        mPresenter.sendPixel(
            BaseApplication.getInstance().control,
            getParams(), mEffectType, 1, colorIndex
        )
    }

    abstract fun getFXName(): String
}
