/*
 * Combines a RangeSeekBar and optional minus and plus buttons into one LinearLayout that reports
 * an integer value through a single callback. The three-argument constructor calls initAfter,
 * which reads XML attributes for range, track drawable, bar height and button visibility, then
 * wires the listeners. Drag events go through progressChange, which throttles them using
 * mLastTime. Button clicks move the bar by one and call the callback directly, bounded by mMax.
 * setRange keeps mMax in step with the bar's range, so the plus and minus bounds follow later
 * range changes.
 */
package com.teltavo.mesh.lishuai.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R

class CustomSeekbarView : LinearLayout {

    private lateinit var mImgMinus:ImageView
    private lateinit var mImgPlus:ImageView
    private lateinit var mSeekbar: RangeSeekBar

    /**
     * Callback arguments are the integer value, a flag telling whether the event was held back by
     * the throttle, and whether the gesture has ended.
     */
    private var mCallback: ((mValue:Int,isFitter:Boolean,isEnd:Boolean)-> Unit)? = null

    constructor(context: Context?) : super(context!!)

    /**
     * The two-argument constructor delegates to the three-argument one, so inflation also happens
     * for views created from XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context,attrs,0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr){
        initAfter(context,attrs)
    }

    fun initAfter(context: Context?, attrs: AttributeSet?){
        // attachToRoot is true, so the returned view is this layout and the children are looked up
        // inside it.
        val layout = LayoutInflater.from(context).inflate(R.layout.view_seekbar,this,true)
        val typeArray = context!!.obtainStyledAttributes(attrs,R.styleable.CustomSeekbarView)
        val isShowPlus = typeArray.getBoolean(R.styleable.CustomSeekbarView_showButtons,true)
        // -1 marks an absent barHeight, so the library's own progress height is kept in that case.
        val pHeight = typeArray.getDimension(R.styleable.CustomSeekbarView_barHeight,-1f)
        val pMax= typeArray.getFloat(R.styleable.CustomSeekbarView_maxValue, 100f)
        val pMin = typeArray.getFloat(R.styleable.CustomSeekbarView_minValue, 0f)
        mSeekbar = layout.findViewById(R.id.rangSeekbar)
        mImgMinus = layout.findViewById(R.id.imgMinus)
        mImgPlus = layout.findViewById(R.id.imgPlus)

        Log.e("CustomSeekbarView", "initAfter view=$mSeekbar")

        // The background is only replaced when bgType is set. Values 1 to 9 pick a drawable, and
        // any other value falls back to bg_sb_lighness.
        if (typeArray.hasValue(R.styleable.CustomSeekbarView_bgType)) {
            val bg = when (typeArray.getInt(R.styleable.CustomSeekbarView_bgType, 0)) {
                1 -> R.mipmap.bg_sb_cct
                2 -> R.mipmap.bg_sb_speed
                3 -> R.mipmap.bg_sb_green
                4 -> R.mipmap.bg_sb_red
                5 -> R.mipmap.bg_sb_t
                6 -> R.mipmap.bg_sb_blue
                7 -> R.mipmap.bg_sb_green_red
                8 -> R.mipmap.bg_sb_sat
                9 -> R.mipmap.bg_sb_color
                else -> R.mipmap.bg_sb_lighness
            }
            // The same drawable is used for both the filled and the unfilled part of the track.
            mSeekbar.setProgressDrawableId(bg)
            mSeekbar.setProgressDefaultDrawableId(bg)
        }

        // All attribute values have already been read into locals, so recycling here does not
        // affect the code below.
        typeArray.recycle()
        mSeekbar.setRange(pMin,pMax)
        // The float maximum is truncated, so a maxValue of 100.5 gives an mMax of 100.
        mMax = pMax.toInt()

        if (!isShowPlus){
            mImgPlus.visibility = View.GONE
            mImgMinus.visibility = View.GONE
        }
        if (pHeight != -1f) mSeekbar.setProgressHeight(pHeight.toInt())

        mSeekbar.setOnRangeChangedListener(object:OnRangeChangedListener{
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // isFromUser is passed as the throttle flag, so changes made by code always take
                // the held-back branch of progressChange.
                progressChange(leftValue.toInt(),false,isFromUser)
            }
            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }
            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                // On release, the final value is sent with isEnd set, which bypasses the 100 ms
                // throttle.
                progressChange(view.leftSeekBar.progress.toInt(), isEnd = true, isFitter = true)
            }
        })
        mImgMinus.setOnClickListener {
            val p = mSeekbar.leftSeekBar.progress - 1f
            // Steps are applied only while the result stays strictly between 0 and mMax. For
            // example, from progress 1 the result 0 is rejected.
            if (p > 0f && p < mMax){
                mSeekbar.setProgress(p)
                mCallback?.invoke(p.toInt(), false, true)
            }
        }
        mImgPlus.setOnClickListener {
            val p = mSeekbar.leftSeekBar.progress + 1f
            // With mMax 100 and progress 99, the result 100 is rejected, so plus stops one below
            // mMax.
            if (p < mMax){
                mSeekbar.setProgress(p)
                mCallback?.invoke(p.toInt(), false, true)
            }
        }
    }

    private var mLastTime:Long = 0
    private var mMax:Int = 100
    private var mMin = 0

    private fun progressChange(progress: Int, isEnd: Boolean,isFitter:Boolean) {
        // User drag events pass at most once per 100 ms and report false as the second argument.
        // Other events report true and isEnd false. Example: events at 0, 40 and 110 ms pass at 0
        // and 110.
        if ((isEnd || System.currentTimeMillis() - mLastTime >= 100) && isFitter) {
            mLastTime = System.currentTimeMillis()
            Log.w("progressChange>>","$progress isEnd=$isEnd isFitter=false")
            mCallback?.invoke(progress, false, isEnd)
        } else {
            Log.w("progressChange>>","$progress isEnd=$isEnd isFitter=true ")
            mCallback?.invoke(progress, true, false)
        }
    }

    fun setListener(callback: (mValue:Int,isFitter:Boolean,isEnd:Boolean)-> Unit){
        this.mCallback = callback
    }

    fun setProgress(progress:Int){
        mSeekbar.setProgress(progress.toFloat())
    }

    fun setRange(min:Int,max:Int){
        mSeekbar.setRange(min.toFloat(),max.toFloat())
        // mMax is updated alongside the bar so the button bounds match the new range.
        mMax = max
        Log.e("CustomSeekbarView", "view=$mSeekbar max=${mSeekbar.maxProgress} min=${mSeekbar.minProgress}")
    }
}
