/*
 * Shows a bottom sheet listing mesh nodes that the user can tick and untick, then hands the ticked
 * nodes to a callback on confirm. The node list may be set before or after the popup is created.
 * mData is only cleared and refilled in place, never reassigned, and the adapter is notified once
 * mIsInit is true. Selection lives in the adapter's checkList, which the item click listener
 * toggles and the confirm button passes on.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.ui.page.adapter.AddDevAdapter
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

@Deprecated("wuyong")
class PopupGroupDevEdit constructor(context: Context): BottomPopupView(context) {
    private var mCallback: ((List<NodeInfo>) -> Unit) ?= null
    private var mData: MutableList<NodeInfo> = ArrayList()
    /**
     * Set at the end of onCreate. Before that the views and adapter wiring do not exist, so
     * setList only fills mData.
     */
    private var mIsInit = false
    private val mSearchAdapter: AddDevAdapter = AddDevAdapter()

    override fun getImplLayoutId(): Int {
        return R.layout.popup_group_devs_edit
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rvSearch)
            .setAdapter(mSearchAdapter)
        mSearchAdapter.setNewInstance(mData)
        mSearchAdapter.setOnItemClickListener { adapter, view, position -> }
        mSearchAdapter.notifyDataSetChanged()
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mSearchAdapter.getItem(position)
            // Tapping a node that is already ticked unticks it, so each node appears at most once
            // in checkList.
            if(mSearchAdapter.checkList.contains(item))
                mSearchAdapter.checkList.remove(item)
            else mSearchAdapter.checkList.add(item)
            mSearchAdapter.notifyItemChanged(position)
            // The confirm button is enabled exactly while at least one node is ticked. For
            // example, ticking one node and then unticking it disables the button again.
            findViewById<I18NTextView>(R.id.tvConnect).isEnabled = mSearchAdapter.checkList.size > 0
        }
        mIsInit = true
        findViewById<I18NTextView>(R.id.tvConnect)
            .setOnClickListener {
                // The callback receives checkList itself. Dismiss empties mData but leaves
                // checkList, which only clear() empties.
                mCallback?.invoke(mSearchAdapter.checkList)
                dismiss()
            }
    }

    fun setDismissCallback(callback:() -> Unit) {
    }

    fun setList(list: List<NodeInfo>) {
        mData.clear()
        mData.addAll(list)
        if(mIsInit)
            mSearchAdapter.notifyDataSetChanged()
    }

    fun clear() {
        mData.clear()
        mSearchAdapter.checkList.clear()
        mSearchAdapter.notifyDataSetChanged()
    }
    
    fun setCallback(callback:((List<NodeInfo>) -> Unit)) {
        this.mCallback = callback
    }

    override fun dismiss() {
        mData.clear()
        mSearchAdapter.notifyDataSetChanged()
        super.dismiss()
    }

    override fun show(): BasePopupView {
        return super.show()
    }
}
