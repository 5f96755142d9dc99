/*
 * Shows scanned devices in a bottom sheet where the user ticks entries and confirms them. Devices
 * arrive through addDevice, which appends to mData, the list the adapter is given in onCreate.
 * Taps on rows or on the select-all label change each bean's check flag, and the connect button is
 * enabled while any item is checked. Confirming passes the checked beans to mCallback, while any
 * other dismissal runs mCancelCallback; mIsProvider tells the two apart.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.SearchDevBean
import com.teltavo.mesh.lishuai.ui.page.adapter.SearchDevAdapter
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

/**
 * Describe : 搜索设备列表
 */
class PopupSearchDev(context: Context) : BottomPopupView(context) {
    private val mSearchAdapter = SearchDevAdapter()
    private var mData: MutableList<SearchDevBean> = ArrayList()
    private var mCallback: ((List<SearchDevBean>) -> Unit)? = null
    /**
     * Must be set through setCancelCallback before any dismiss that does not come from the connect
     * button, because dismiss reads this lateinit field then.
     */
    private lateinit var mCancelCallback: (() -> Unit)
    /**
     * True only between a confirm with a callback set and the next dismiss or show.
     */
    private var mIsProvider = false
    private var mSelAll = false

    fun setList(list: MutableList<SearchDevBean>) {
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rvSearch).apply {
            adapter = mSearchAdapter
        }
        mSearchAdapter.setNewInstance(mData)
        mSearchAdapter.setOnItemClickListener { _, _, _ -> }
        mSearchAdapter.notifyDataSetChanged()
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            val searchDevBean = mSearchAdapter.getItem(position)
            // The check flag on the bean is the selection state; the connect handler and
            // select-all both read it from the adapter data.
            searchDevBean.check = !searchDevBean.check
            mSearchAdapter.notifyItemChanged(position)
            val connect = findViewById<I18NTextView>(R.id.tvConnect)
            connect.isEnabled = this.mSearchAdapter.data.any { it.check }
        }
        // Before this point addDevice only appends to mData and skips adapter notification.
        mIsInit = true

        findViewById<I18NTextView>(R.id.tvConnect).setOnClickListener {
            this.mCallback?.let {
                this.mIsProvider = true
                // filter builds a new list, so the beans handed to the callback are not lost when
                // dismiss then clears mData.
                val selSearchDevBeanArr = mSearchAdapter.data.filter {
                    it.check
                }
                it(selSearchDevBeanArr)
            }
            // For example, with two of three rows ticked, the callback receives those two, and
            // dismiss then skips the cancel callback.
            this.dismiss()
        }

        findViewById<I18NTextView>(R.id.tvAll).setOnClickListener {
            // Every item is set to the new state, so ticking and then pressing again unticks all.
            this.mSelAll = !this.mSelAll
            val view = findViewById<I18NTextView>(R.id.tvAll)
            view.text =
                if (mSelAll) context.getString(R.string.deselect_all) else context.getString(R.string.check_all)
            for (data in mSearchAdapter.data) {
                data.check = this.mSelAll
            }
            mSearchAdapter.notifyDataSetChanged()

            val connect = findViewById<I18NTextView>(R.id.tvConnect)
            connect.isEnabled = this.mSearchAdapter.data.any { it.check }
        }
    }

    override fun onShow() {
        super.onShow()
        // Clears any leftover confirm flag so a later plain dismissal still reports a cancel.
        mIsProvider = false
    }

    private var mIsInit = false
    fun addDevice(searchDev: SearchDevBean) {
        LogUtils.e("---addDevice-")
        mData.add(searchDev)
        if (mIsInit) {
            mSearchAdapter.notifyDataSetChanged()
        }
    }

    fun clear() {
        mData.clear()
        mSearchAdapter.notifyDataSetChanged()
    }


    fun setCallback(callback: (List<SearchDevBean>) -> Unit) {
        this.mCallback = callback
    }

    fun setCancelCallback(callback: () -> Unit) {
        this.mCancelCallback = callback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_search_dev
    }

    override fun dismiss() {
        // Emptying the data means each showing starts with no devices until addDevice is called
        // again.
        mData.clear()
        mSearchAdapter.notifyDataSetChanged()
        super.dismiss()
        if (!this.mIsProvider) {
            mCancelCallback()
        }
        this.mIsProvider = false
    }

    override fun show(): BasePopupView {
        return super.show()
    }

}
