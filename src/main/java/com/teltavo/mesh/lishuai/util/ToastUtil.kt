/*
 * Shows short toasts through utilcode's application context, so callers need no activity. The id
 * overload first resolves its text.
 */
package com.teltavo.mesh.lishuai.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

/**
 * Short toasts shown with the application context.
 */
object ToastUtil {

    fun showShort(msg: String) {
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show()
    }

    fun showShort(@StringRes resId: Int) {
        showShort(Utils.getApp().getString(resId))
    }
}
