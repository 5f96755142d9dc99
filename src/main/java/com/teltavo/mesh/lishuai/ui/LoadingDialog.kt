/*
 * Modal loading dialog on BaseDialog using the dialog_loading layout; the user cannot cancel it,
 * and callers set or hide its message.
 */
package com.teltavo.mesh.lishuai.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseDialog

class LoadingDialog(mContext: Context) : BaseDialog(mContext) {

    override fun initLayout(): Int {
        return R.layout.dialog_loading
    }

    override fun initAfter() {
        setCancelable(false)
    }

    fun setTxtInfo(str: CharSequence) {
        // Empty text hides the message view rather than leaving a blank line.
        if (TextUtils.isEmpty(str)) {
            findViewById<TextView>(R.id.tv_dialogInfo).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_dialogInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_dialogInfo).text = str
        }
    }
}
