/*
 * Base ConstraintLayout whose every constructor inflates the subclass's layout into itself and
 * then calls initAfter with the attributes.
 */
package com.teltavo.mesh.lishuai.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

abstract class BaseConstraintLayout : ConstraintLayout {
    protected lateinit var mLayout: View


    constructor(context: Context) : super(context) {
        initLayout(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context, attrs)
    }

    private fun initLayout(context: Context, attrs: AttributeSet?) {
        // Runs inside the base constructor, so getLayoutId and initAfter execute before the
        // subclass's own property initializers and constructor body.
        mLayout = View.inflate(context, getLayoutId(), this)
        initAfter(context, attrs)
    }

    /**layoutID*/
    protected abstract fun getLayoutId(): Int

    /**
     * attrs is null when the view is built with the one-argument constructor.
     */
    protected abstract fun initAfter(context: Context, attrs: AttributeSet?)

}
