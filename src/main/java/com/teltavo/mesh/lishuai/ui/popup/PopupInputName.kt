/*
 * Shows a centred dialog with a title and one text field, and passes the typed name to a callback
 * when confirmed. setData can be called before or after creation. It returns the popup so that
 * showPop can follow in a chain.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.teltavo.mesh.lishuai.R

class PopupInputName constructor(context: Context) : CenterPopupView(context) {

    private var mCallback: ((String) -> Unit) ?= null
    private var mTitle = ""
    private var mIsInit = false


    override fun getImplLayoutId(): Int {
        return R.layout.pop_edit_name
    }

    fun setData(title: String, callback: (String) -> Unit) :PopupInputName {
        mTitle = title
        mCallback = callback
        // On a popup that is already created, this clears the text left from the previous use so
        // that the old text is not shown again.
        if (mIsInit) {
            findViewById<EditText>(R.id.edtNum).setText("")
            findViewById<TextView>(R.id.tvTitle).text = mTitle
        }
        return this
    }
    
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTitle).text = mTitle
        mIsInit = true
        findViewById<TextView>(R.id.btnConfirm)
            .setOnClickListener {
                // Only an empty field is rejected. A name made only of spaces is passed on as
                // typed.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtNum).text.toString()))
                    return@setOnClickListener// 清空按钮不消失
                else {
                    mCallback?.invoke(findViewById<EditText>(R.id.edtNum).text.toString())
                        dismiss()
                }
            }
    }

    override fun onDismiss() {
        super.onDismiss()
        // The keyboard is hidden on every dismiss, whether it came from confirm or from closing
        // the popup.
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtNum))
    }

    fun showPop() {
        XPopup.Builder(context).asCustom(this).show()
    }

}
