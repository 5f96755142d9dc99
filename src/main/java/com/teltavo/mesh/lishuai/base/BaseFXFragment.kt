/*
 * Base for effect-editing fragments. The effect type comes from the "type" argument in onCreate,
 * and the hue and saturation for that effect are kept in the application's shared control object.
 * initHsv wires the hue ring, saturation bar, numeric popups and five preset swatches so that each
 * edit updates the preview cards and reports hue and sat to a caller-supplied callback.
 * refreshHsvData pushes stored values back into the views, sendData1 and sendData2 pass the
 * current parameters to the presenter, and the play button toggles and sends the shared
 * effectPlayer flag. onCreate must run before getParams or onShow because both key shared state by
 * mEffectType.
 */
package com.teltavo.mesh.lishuai.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.VibrateUtils
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.mvp.i.BaseMeshView
import com.teltavo.mesh.lishuai.mvp.p.BaseMeshPresenter
import com.teltavo.mesh.lishuai.ui.popup.PopupInputNum
import com.teltavo.mesh.lishuai.ui.setProgressSafe
import com.teltavo.mesh.lishuai.ui.widget.PresetColorView
import com.teltavo.mesh.lishuai.ui.widget.huepickup.RingColorPicker
import com.teltavo.mesh.lishuai.util.AppUtil

/**
 * Subclasses supply the layout and presenter through BaseMeshFragment and must call initHsv only
 * after the view exists, since it dereferences every view with !!.
 */
abstract class BaseFXFragment<V:BaseMeshView,P:BaseMeshPresenter<V>> : BaseMeshFragment<V,P>(),BaseMeshView
{
    // Fallback parameters that getParams returns only when the application has no control object.
    protected var mParam = EffectParams()
    protected var mCodeBytes = EffectType.Pulsing.codes
    protected var mEffectType = EffectType.Pulsing
    // Starts true; onShow sets it true only when the shared control was showing a different effect
    // type before this fragment was shown.
    protected var mInitNeedSend = true

    // A single popup serves both hue and saturation input; each setData call replaces its range
    // and result handler.
    private val mPopNumInput by lazy {
        PopupInputNum(mContext())
    }

    // Each entry is a "hue,sat,value" string, or empty for an unused slot.
    private val mPresetColors by lazy {
        mutableListOf<String>()
    }

    private val mPresetViews by lazy {
        arrayListOf<PresetColorView>()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Reset first so that a missing argument, a null value or a non-EffectType value all leave
        // Pulsing selected.
        mEffectType = EffectType.Pulsing
        mCodeBytes = mEffectType.codes
        arguments?.let {
            it.getSerializable("type")?.apply {
                if (this is EffectType)
                {
                    mEffectType = this
                    mCodeBytes = mEffectType.codes
                }else{
                    mEffectType = EffectType.Pulsing
                    mCodeBytes = mEffectType.codes
                }
            }
        }
        Log.e("BaseFXFragment", "onCreate $mEffectType")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.apply {
            findViewById<ImageView>(R.id.imgPlayer)?.apply {
                setOnClickListener {
                    // A null control reads as false, so the tap starts playback. The assignment
                    // below is then skipped, but sendFXPlayer is still called with the null
                    // control and true.
                    var player = BaseApplication.getInstance().control?.effectPlayer?:false

                    // The icon shows the new state: stop while playing, play while stopped.
                    setImageResource(if (!player) R.mipmap.ic_player_stop else R.mipmap.ic_player)
                    BaseApplication.getInstance().control?.effectPlayer = !player
                    //发送命令
                    mPresenter.sendFXPlayer(BaseApplication.getInstance().control,!player)

                }
            }
        }
        return view
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        Log.e("BaseFXFragment", "onDestroyView $mEffectType")
        // Cleared on both view destruction and detach.
        isCreate  = false
    }

    override fun onDetach()
    {
        super.onDetach()
        Log.e("BaseFXFragment", "onDetach $mEffectType")
        isCreate = false
    }

    override fun onShow()
    {
        Log.e("BaseFXFragment", "onShow $mEffectType")
        // Nothing below runs without a control object, and mInitNeedSend then keeps its previous
        // value.
        BaseApplication.getInstance().control?.apply {
            controlModel = ControlModel.EFFECT
            // Must compare before the next line overwrites effectType. Otherwise the comparison
            // would always be false.
            mInitNeedSend = effectType!= mEffectType
            effectType = mEffectType
            var player = effectPlayer

            view?.findViewById<ImageView>(R.id.imgPlayer)?.apply {
                setImageResource(if (player) R.mipmap.ic_player_stop else R.mipmap.ic_player)
            }
        }
        // Called last, so the shared control already holds this fragment's mode and effect type
        // when the parent's onShow runs.
        super.onShow()
    }

    override fun onTabChange(isShow: Boolean)
    {
        Log.e("BaseFXFragment", "onTabChange $isShow")
        super.onTabChange(isShow)
    }

    // Looks up this effect's parameters by enum name, creating and storing an empty EffectParams
    // on first use. Later calls therefore return the same object, and setting hue or sat on the
    // result persists in the shared map. For example, the first call for Pulsing on an empty map
    // stores a new entry under "Pulsing".
    fun getParams():EffectParams
    {
        return BaseApplication.getInstance().control?.run {
            if (effectMapList.containsKey(mEffectType.name))
            {
                effectMapList[mEffectType.name]
            }else{
                EffectParams().apply {
                    effectMapList.put(mEffectType.name,this)
                }
            }
        }?: mParam
    }

    fun initHsv(callback: (angle: Int, sat: Int, isEnd: Boolean, isSkip: Boolean) -> Unit)
    {
        mPresetColors.clear()
        mPresetColors.addAll(AppUtil.getPresetColors("PresetColors"))
        // With nothing saved, five empty slots are created so that a long press on any swatch has
        // an entry to overwrite.
        if(mPresetColors.isEmpty()) {
            mPresetColors.addAll(arrayListOf("", "", "", "", ""))
        }
        mPresetViews.clear()
        // The order of the swatches fixes the index used into mPresetColors and the saved list.
        mPresetViews.addAll(arrayOf(
            view?.findViewById<PresetColorView>(R.id.preset1)!!,
            view?.findViewById<PresetColorView>(R.id.preset2)!!,
            view?.findViewById<PresetColorView>(R.id.preset3)!!,
            view?.findViewById<PresetColorView>(R.id.preset4)!!,
            view?.findViewById<PresetColorView>(R.id.preset5)!!)
        )
        mPresetViews.forEachIndexed { index, presetColorView ->

            if(mPresetColors.size > index && !TextUtils.isEmpty(mPresetColors[index]))
            {
                // For example, "200,50,100" becomes setHsv(200, 50, 100). A non-numeric part makes
                // toInt throw, and empty entries skip this block and leave the swatch unchanged.
                val hsv = mPresetColors[index].split(",").map{it.toInt()}
                if(hsv.size == 3)
                {
                    presetColorView.setHsv(hsv[0],hsv[1],hsv[2])
                }else{
                    presetColorView.setBackgroundColor(Color.TRANSPARENT)
                }
            }
            // Applies the swatch. The ring and the selection card show the hue at full saturation,
            // and only cvColor shows the stored saturation.
            presetColorView.setOnClickListener {
                //当颜色为透明表示没有使用
                if(presetColorView.getColor()== Color.TRANSPARENT)
                {
                    return@setOnClickListener
                }
                val hue = presetColorView.getHSV()[0]
                val sat = presetColorView.getHSV()[1]
                getParams().sat = sat
                getParams().hue = hue
                view?.findViewById<RingColorPicker>(R.id.colorPickerView)!!.setCurrentColor(toColor(hue,100,100))
                view?.findViewById<RangeSeekBar>(R.id.seekbarSat)!!.setProgressSafe(sat)
                view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(hue,100,100))
                view?.findViewById<CardView>(R.id.cvColor)!!.setCardBackgroundColor(toColor(hue,getParams().sat,100))
                view?.findViewById<TextView>(R.id.tvHue)!!.text = "${hue}°"
                // isEnd is true for one-off picks (preset, typed value, ring release) and false
                // while the ring is dragged.
                callback.invoke(hue,sat,true,false)
            }
            presetColorView.setOnLongClickListener {
                // The value is stored as 100 whatever the swatch had, and the whole list is saved
                // again.
                mPresetColors[index] = "${getParams().hue},${getParams().sat},100"
                AppUtil.savePresetColors("PresetColors",mPresetColors)
                presetColorView.setHsv(getParams().hue,getParams().sat,100)
                VibrateUtils.vibrate(100)
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // click on release, which applies the color just saved.
                return@setOnLongClickListener false
            }
        }
        view?.findViewById<TextView>(R.id.tvHue)!!.setOnClickListener {
            // Typed hue is limited to 0..360 by the popup and applied like a preset pick.
            mPopNumInput.setData(getString(R.string.hue),0,360)
            {
                getParams().hue = it
                view?.findViewById<TextView>(R.id.tvHue)!!.text = "${it}°"
                view?.findViewById<RingColorPicker>(R.id.colorPickerView)!!.setCurrentColor(toColor(it,100,100))
                view?.findViewById<CardView>(R.id.cvColor)!!.setCardBackgroundColor(toColor(it,getParams().sat,100))
                view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(it,100,100))
                callback.invoke(it,getParams().sat,true,false)
            }.showPop()
        }

        // The handler receives the bar value and an isSkip flag; the middle argument is unused.
        AppUtil.setSeekBarListener(view?.findViewById<RangeSeekBar>(R.id.seekbarSat)!!)
        {
                value , _ , isSkip  ->
            view?.findViewById<TextView>(R.id.tvProgressSat)!!.text = "${value}%"
            // The label follows every change, but sat is stored and sent only for changes with
            // isSkip false.
            if(!isSkip){
                getParams().sat = value
                view?.findViewById<RangeSeekBar>(R.id.seekbarSat)!!.setProgress(value.toFloat())
                view?.findViewById<CardView>(R.id.cvColor)!!.setCardBackgroundColor(toColor(getParams().hue,getParams().sat,100))
                view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(getParams().hue,100,100))
                callback.invoke(getParams().hue,value,true,false)
            }
        }

        view?.findViewById<TextView>(R.id.tvProgressSat)!!.setOnClickListener {

            // Typed saturation is limited to 0..100.
            mPopNumInput.setData(getString(R.string.sat),0,100)
            {
                getParams().sat = it
                view?.findViewById<RangeSeekBar>(R.id.seekbarSat)!!.setProgress(it.toFloat())
                view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(getParams().hue,it,100))
                callback.invoke(getParams().hue,it,true,false)
            }.showPop()
        }
        view?.findViewById<RingColorPicker>(R.id.colorPickerView)!!.setOnRingColorPickerChangeListener(object :RingColorPicker.OnRingColorPickerChangeListener{
            // Per-listener timestamp starting at 0, so the first drag event always sends normally.
            private var lastTime:Long = 0L
            override fun onChangeListener(ringColorPicker:
                                          RingColorPicker,
                                          angle: Float, fromUser: Boolean)
            {
                if (!fromUser)
                {
                    return
                }
                // Shifts the ring angle by 90 degrees and wraps negatives back into range. For
                // example, an angle of 30 gives -60, then 300, and an angle of 90 gives 0.
                var currentAngle = angle -90
                if (currentAngle < 0)
                {
                    currentAngle += 360
                }

                view?.findViewById<CardView>(R.id.cvColor)!!.setCardBackgroundColor(toColor(currentAngle.toInt(),getParams().sat  ,100))
                // The Float is truncated to an Int, so 300.7 is stored as 300.
                getParams().hue = currentAngle.toInt()
                view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(currentAngle.toInt(),100 ,100))
                view?.findViewById<TextView>(R.id.tvHue)!!.text = "${getParams().hue}°"
                // Throttle live updates to one regular send every 100 ms
                if ((System.currentTimeMillis() - lastTime) > 100)
                {
                    lastTime = System.currentTimeMillis()
                    callback.invoke(getParams().hue, getParams().sat, false, false)
                } else
                {
                    // Events inside the 100 ms window still reach the callback, flagged with
                    // isSkip true, so the callback decides whether to drop them.
                    callback.invoke(getParams().hue, getParams().sat, false, true)
                }
            }

            override fun onStartTrackingTouch(ringColorPicker: RingColorPicker?) {

            }

            override fun onStopTrackingTouch(ringColorPicker: RingColorPicker?)
            {
                // Released touches always send with isEnd true, so the final angle goes out even
                // if the last drag event fell inside the throttle window.
                if (ringColorPicker?.getAngle() == null)
                {
                    return

                }
                // Same shift and wrap as during dragging, so the released hue matches the last
                // value shown.
                var currentAngle = ringColorPicker!!.getAngle() -90
                if (currentAngle < 0)
                {
                    currentAngle += 360
                }

                view?.findViewById<CardView>(R.id.cvColor)!!.setCardBackgroundColor(toColor(currentAngle.toInt(),getParams().sat  ,100))
                getParams().hue = currentAngle.toInt()
                view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(currentAngle.toInt(),100 ,100))
                view?.findViewById<TextView>(R.id.tvHue)!!.text = "${getParams().hue}°"
                callback.invoke(getParams().hue, getParams().sat, true, false)
            }
        })
    }

    // Pushes the stored hue and sat into the views, the hue ring too, without invoking any callback.
    fun refreshHsvData()
    {
        Log.e("refreshHsvData",mEffectType.name + " " + GsonUtils.toJson(getParams()))
        view?.findViewById<RangeSeekBar>(R.id.seekbarSat)!!.setProgressSafe(getParams().sat)
        view?.findViewById<CardView>(R.id.cvSelColor)!!.setCardBackgroundColor(toColor(getParams().hue,100,100))
        view?.findViewById<CardView>(R.id.cvColor)!!.setCardBackgroundColor(toColor(getParams().hue,getParams().sat  ,100))
        view?.findViewById<TextView>(R.id.tvHue)!!.text = "${getParams().hue}°"
        view?.findViewById<RingColorPicker>(R.id.colorPickerView)!!.setCurrentColor(toColor(getParams().hue,100,100))
    }

    // The third argument is HSV value, not HSL lightness, and both percentages are scaled to 0..1.
    // For example, toColor(120, 100, 100) gives opaque pure green, and a saturation of 0 gives
    // white at any hue.
    fun toColor(hue:Int,sat:Int,lightness:Int):Int
    {
        return Color.HSVToColor(floatArrayOf(hue.toFloat(),sat/100f,lightness/100f))
    }

    // Sends this effect's current parameters with 0 as the last argument; sendData2 differs only
    // by passing 1.
    fun sendData1()
    {
        mPresenter.sendEffect(BaseApplication.getInstance().control,getParams(),mEffectType,0)
    }

    fun sendData2()
    {
        mPresenter.sendEffect(BaseApplication.getInstance().control,getParams(),mEffectType,1)
    }

    // Each concrete effect fragment supplies its display name.
    abstract fun getFXName():String

    // Returns the type fixed in onCreate, which is also the key getParams uses.
    fun getEffect():EffectType{
        return mEffectType
    }
}
