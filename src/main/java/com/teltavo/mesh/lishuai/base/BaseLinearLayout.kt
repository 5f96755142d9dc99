/*
 * Base for custom LinearLayout views: each constructor inflates the subclass's layout resource
 * into this view, then passes the XML attributes (null from the code-only constructor) to the
 * subclass's initAfter hook.
 */
package com.teltavo.mesh.lishuai.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

abstract class BaseLinearLayout : LinearLayout {

    protected lateinit var mLayout : View

    constructor(context: Context) : super(context){
        initLayout(context,null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initLayout(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initLayout(context,attrs)
    }

    private fun initLayout(context: Context?, attrs: AttributeSet?){
        // Inflating with this as root attaches the views as children, so mLayout ends up as this
        // layout itself.
        mLayout = View.inflate(context, getLayoutId(),this)
        // This runs during construction, before subclass property initializers, so initAfter must
        // not rely on subclass fields.
        initAfter(context,attrs)
    }
    protected abstract fun getLayoutId() : Int
    protected abstract fun initAfter(context: Context?, attrs: AttributeSet?)
}
