/*
 * Shows a centred dialog that asks for a whole number within a range. The number goes to a
 * callback only when it parses and lies inside that range. setData sets title, bounds and callback
 * before or after creation, and returns the popup so that showPop can follow in a chain. The hint
 * line shows the range.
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

class PopupInputNum constructor(context: Context) : CenterPopupView(context) {

    private var mCallback: ((Int) -> Unit) ?= null
    private var mTitle = ""
    private var mIsInit = false
    private var mMax: Int = 0
    /**
     * Until setData runs, min 100 and max 0 admit no number, so confirm cannot fire.
     */
    private var mMin: Int = 100


    override fun getImplLayoutId(): Int {
        return R.layout.pop_edit_progress
    }

    fun setData(title: String, min: Int, max: Int, callback: (Int) -> Unit) :PopupInputNum {
        mTitle = title
        mMax = max
        mMin = min
        mCallback = callback
        if (mIsInit) {
            findViewById<EditText>(R.id.edtNum).setText("")
            findViewById<TextView>(R.id.tvTitle).text = mTitle
            // The hint reads the range label followed by the bounds. For example, min 10 and max
            // 50 give "(10~50)" after the label.
            findViewById<TextView>(R.id.tvHint).text = String.format("%s(%s~%s)", context.getString(R.string.value_range), mMin, mMax)
        }
        return this
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tvTitle).text = mTitle
        findViewById<TextView>(R.id.tvHint).text = String.format("%s(%s~%s)", context.getString(R.string.value_range), mMin, mMax)
        mIsInit = true
        findViewById<TextView>(R.id.btnConfirm)
            .setOnClickListener {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtNum).text.toString()))
                    return@setOnClickListener// 清空按钮不消失
                else {
                    // input that is not a valid Int (e.g. too long) keeps the popup open
                    val n: Int = findViewById<EditText>(R.id.edtNum).text.toString().toIntOrNull()
                        ?: return@setOnClickListener
                    // Both bounds are inclusive. With min 10 and max 50, the values 10 and 50 are
                    // accepted, while 9 and 51 leave the popup open.
                    if (n <= mMax && n >= mMin)
                       {
                           // Without a callback the popup stays open, even for a valid number.
                           if (mCallback != null) {
                               mCallback?.invoke(n)
                               dismiss()
                           }
                       }
                }
            }
    }

    override fun onDismiss() {
        super.onDismiss()
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtNum))
    }

    fun showPop() {
        XPopup.Builder(context).asCustom(this).show()
    }
}
