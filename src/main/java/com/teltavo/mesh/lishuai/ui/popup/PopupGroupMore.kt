/*
 * Shows a bottom menu of rename, top and delete entries for one group, and reports the stored
 * group and the picked Option to a callback. The popup does not dismiss itself when an entry is
 * picked. The group is passed through as it is, even when it is null.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

class PopupGroupMore constructor(context: Context):BottomPopupView(context) {
    private var mCallback: ((GroupInfo?, Option) -> Unit) ?= null
    private var mGroup: GroupInfo?= null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_group_menu
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<I18NTextView>(R.id.tvRename)
            .setOnClickListener {
                mCallback?.invoke(mGroup, Option.Rename)
            }
        findViewById<I18NTextView>(R.id.tvDelDev)
            .setOnClickListener {
                mCallback?.invoke(mGroup, Option.Delete)
            }
        findViewById<I18NTextView>(R.id.tvTop)
            .setOnClickListener {
                mCallback?.invoke(mGroup, Option.Top)
            }
    }

    /**
     * Read when an entry is tapped, not when the popup is built, so it can be changed while the
     * menu is open.
     */
    fun setGroup(group: GroupInfo?) {
        mGroup = group
    }

    fun setCallback(callback:((GroupInfo?, Option) -> Unit)) {

        mCallback = callback
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }

    enum class Option{
        Rename, Top,  Delete
    }
}
