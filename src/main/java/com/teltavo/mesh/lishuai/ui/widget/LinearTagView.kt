/*
 * Shows an icon with a text label inside the layout named by getLayoutId. The icon and label text
 * are read from the tagIcon and tagName XML attributes when the view is initialised. setSelected
 * is overridden so the icon's selected state mirrors the view's, which lets a state-dependent
 * drawable change with selection.
 */
package com.teltavo.mesh.lishuai.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseConstraintLayout

class LinearTagView :BaseConstraintLayout{
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    )
    private var mLastTime:Long = 0
    private var mMax:Int = 100
    private var mMin = 0

    override fun initAfter(context: Context, attrs: AttributeSet?) {
        // The icon defaults to ic_linear.
        val typeArray = context!!.obtainStyledAttributes(attrs,R.styleable.LinearTagView)
        // getString returns null when tagName is not set, which is why the label below falls back
        // to empty text.
        val tagName = typeArray.getString(R.styleable.LinearTagView_tagName)
        val tagIcon = typeArray.getResourceId(R.styleable.LinearTagView_tagIcon,R.mipmap.ic_linear)
        typeArray.recycle()

        // Both children are looked up in mLayout on each call. Nothing is cached.
        mLayout.findViewById<ImageView>(R.id.imgTag).setImageResource(tagIcon)
        mLayout.findViewById<TextView>(R.id.tvTag).text = tagName?:""
    }


    private var mCallback: ((mValue:Int,isEnd:Boolean)-> Unit)? = null

    override fun getLayoutId(): Int = R.layout.view_tag

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Forwarding the flag to the icon lets its drawable show selection, even though the icon
        // is a separate child view.
        mLayout.findViewById<ImageView>(R.id.imgTag).isSelected = selected
    }
}
