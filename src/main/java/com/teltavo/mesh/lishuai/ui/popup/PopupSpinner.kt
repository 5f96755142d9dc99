/*
 * Shows a titled list of strings in a bottom sheet and reports the tapped row's index to a
 * callback. setData fills the list and title, and onCreate binds the adapter and shows them.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.ui.page.adapter.SpinnerAdapter
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

/**
 * Describe: 下拉选择框
 * **/
class PopupSpinner(context: Context) : BottomPopupView(context) {

    private var mAdapter: SpinnerAdapter = SpinnerAdapter()
    private var mList: MutableList<String> = ArrayList()
    private var mCallback: ((Int) -> Unit)? = null
    private var mTitle = ""

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // The close icon only dismisses when a callback has been set.
            mCallback?.let {
                this.dismiss()
            }
        }
        // mList is the list the adapter displays, so setData refills it in place instead of
        // replacing it.
        this.mAdapter.setNewInstance(mList)
        findViewById<RecyclerView>(R.id.rvSpinner).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mCallback?.let {
                // Position indexes the list given to setData, so tapping the third string passes
                // 2.
                it(position)
            }
            this.dismiss()
        }
        mAdapter.addFooterView(LayoutInflater.from(context).inflate(R.layout.spinner_footer_view, null))
        refreshView()
        mInit = true
    }

    private fun refreshView() {
        mAdapter.notifyDataSetChanged()
        findViewById<I18NTextView>(R.id.tvTitle).setTextWithString(mTitle)
    }

    private var mInit = false
    fun setData(list: MutableList<String>, title: String) {
        this.mList.clear()
        this.mList.addAll(list)
        mTitle = title
        // Before onCreate the title and items are only stored; onCreate shows them through
        // refreshView.
        if (mInit) {
            refreshView()
        }
    }

    fun setCallback(callback: (Int) -> Unit) {
        this.mCallback = callback
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_spinner
    }
}
