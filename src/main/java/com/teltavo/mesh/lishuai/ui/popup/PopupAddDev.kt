/*
 * Bottom sheet that lets the user pick mesh nodes. The host passes nodes in through setList, and
 * each tap toggles a node in the adapter's checkList. The connect button hands checkList to the
 * callback from setCallback and closes the sheet. mData is the list given to the adapter in
 * onCreate, so setList and clear change the shown rows in place and only need a refresh. mIsInit
 * marks that onCreate has run, so setList touches the adapter only after that point.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.ui.page.adapter.AddDevAdapter

import kotlinx.android.synthetic.main.popup_add_dev.view.*

class PopupAddDev(context: Context) : BottomPopupView(context) {

    private var mCallback: ((MutableList<NodeInfo>) -> Unit)? = null
    private var mDismissCallback: (() -> Unit)? = null
    override fun getImplLayoutId(): Int {
        return R.layout.popup_add_dev
    }

    private var mIsInit: Boolean = false
    private var mSelAll: Boolean = false

    private val mSearchAdapter: AddDevAdapter by lazy {
        AddDevAdapter()
    }
    private val mData: MutableList<NodeInfo> by lazy {
        mutableListOf()
    }

    override fun onCreate() {
        super.onCreate()
        ivClose.setOnClickListener {
            dismiss()
        }
        rvSearch.adapter = mSearchAdapter
        mSearchAdapter.setNewInstance(mData)
        mSearchAdapter.setOnItemClickListener { _, _, _ ->

        }
        mSearchAdapter.notifyDataSetChanged()
        mSearchAdapter.setOnItemClickListener { _, _, position ->
            val dev = mSearchAdapter.getItem(position)
            // Matching is by equality, so tapping a node that is already checked unchecks it. An
            // unchecked node is added only when it is online, so offline rows cannot be chosen by
            // tapping.
            var info = mSearchAdapter.checkList.firstOrNull { it == dev }
            if (info != null) {
                mSearchAdapter.checkList.remove(dev)
            } else {
                if (dev.isOnline)
                    mSearchAdapter.checkList.add(dev)
            }
            mSearchAdapter.notifyItemChanged(position)
            // Connect stays enabled only while at least one node is checked.
            tvConnect.isEnabled = mSearchAdapter.checkList.size > 0
        }

        mIsInit = true
        tvConnect.setOnClickListener {
            mCallback?.invoke(mSearchAdapter.checkList)
            dismiss()
        }
        tvAll.setOnClickListener {
            mSelAll = !mSelAll
            tvAll.text =
                context.getString(if (mSelAll) R.string.deselect_all else R.string.check_all)
            mSearchAdapter.checkList.clear()
            if (mSelAll) {
                // Select all copies every row, offline nodes included, unlike single taps.
                mSearchAdapter.checkList.addAll(mSearchAdapter.data)
            }
            mSearchAdapter.notifyDataSetChanged()
            tvConnect.isEnabled = mSearchAdapter.checkList.size > 0
        }

    }

    fun setList(list: MutableList<NodeInfo>) {
        mData.clear()
        mData.addAll(list)
        if (mIsInit) {
            mSearchAdapter.checkList.clear()
            mSearchAdapter.notifyDataSetChanged()
        }
    }

    fun clear() {
        mData.clear()
        mSearchAdapter.checkList.clear()
        mSearchAdapter.notifyDataSetChanged()
    }

    fun setCallback(callback: (MutableList<NodeInfo>) -> Unit) {
        mCallback = callback
    }

    fun setDismissCallback(callback: () -> Unit) {
    }

    override fun dismiss() {
        // Clears the data behind the adapter, so reopening shows an empty list until setList is
        // called again.
        mData.clear()
        mSearchAdapter.notifyDataSetChanged()
        super.dismiss()

    }

    override fun show(): BasePopupView {
        return super.show()
    }


}
