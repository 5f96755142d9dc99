/*
 * Bottom popup listing text menu entries; a tap reports the item's position through the callback
 * and then closes the popup.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.ui.page.adapter.MoreMenuAdapter

class PopupMoreMenu(context: Context) : BottomPopupView(context) {

    private var mCallback: ((Int) -> Unit)? = null
    /**
     * Because the adapter is lazy, setData can fill it even before onCreate attaches it to the
     * list.
     */
    private val mAdapter by lazy {
        MoreMenuAdapter()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_more_menu
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.rvMenu).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mCallback?.invoke(position)
            dismiss()
        }
    }

    fun setCallback(callback: (Int) -> Unit) {
        mCallback = callback
    }

    fun setData(list: MutableList<String>) {
        // Replaces the adapter's whole list, so positions reported later index into this list.
        mAdapter.setNewInstance(list)
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }
}
