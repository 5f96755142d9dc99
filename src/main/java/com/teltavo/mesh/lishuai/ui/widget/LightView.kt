/*
 * Makes an image view blink by toggling its selected state once a second, a fixed number of times.
 * startFind resets the counter and begins the cycle, next re-posts itself on a main-thread
 * handler, and stop clears both the selected state and any pending posts.
 */
package com.teltavo.mesh.lishuai.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class LightView : AppCompatImageView {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    )

    private var mCount = 0
    private val mHandler = Handler(Looper.getMainLooper())
    fun startFind(){
        stop()
        mCount = 0
        next()
    }
    private fun next(){
        mCount++
        isSelected = mCount%2 == 1
        if(mCount>6){
            stop()
            return
        }
        mHandler.postDelayed({next()},1000)
    }
    fun stop(){
        isSelected = false
        // The handler belongs to this view, so clearing all of its messages cancels only this
        // view's pending blink.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping on detach keeps pending posts from running on a view that has left the window.
        stop()
    }
}
