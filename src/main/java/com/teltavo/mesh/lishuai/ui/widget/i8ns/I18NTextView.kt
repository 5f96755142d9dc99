package com.teltavo.mesh.lishuai.ui.widget.i8ns

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView that remembers the string id it was given through setTextById, so the text is read
 * again in the new language when the configuration changes.
 */
class I18NTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    // 0 means the text is a plain string with no id to read again.
    private var mTextId = 0

    fun setTextById(@StringRes id: Int) {
        mTextId = id
        setText(id)
    }

    fun setTextWithString(text: String) {
        mTextId = 0
        setText(text)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (mTextId != 0) {
            setText(mTextId)
        }
    }
}
