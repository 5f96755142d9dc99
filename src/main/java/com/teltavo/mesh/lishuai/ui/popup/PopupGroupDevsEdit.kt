/*
 * Shows a bottom sheet with the devices of one group under the group's name, and forwards delete,
 * switch and add taps to a PopListener supplied by the caller. Title and device list can be set
 * before the popup is created; they are kept in mTitle and mData and applied in onCreate. Once
 * mIsInit is true, later calls update the views directly. The popup never changes the device list
 * on a tap; it only reports the tap, so a change shows only after setList is called again.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.ui.page.adapter.GroupDevAdapter
import com.teltavo.mesh.lishuai.ui.widget.LightView
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

class PopupGroupDevsEdit constructor(context: Context): BottomPopupView(context) {
    private var mData: MutableList<NodeInfo> = ArrayList()
    private var mTitle = ""
    private var mIsInit = false
    private val mDevAdapter: GroupDevAdapter = GroupDevAdapter()
    /**
     * Null until setListener runs, so taps made before that are ignored.
     */
    private var mListener: PopListener?= null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_group_devs_edit
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rvSearch)
            .setAdapter(mDevAdapter)
        findViewById<I18NTextView>(R.id.tvTitle)
            .text = mTitle
        mDevAdapter.setNewInstance(mData)
        mDevAdapter.setOnItemClickListener { adapter, view, position -> }
        mDevAdapter.notifyDataSetChanged()
        // Only these two child views reach the child click listener below; other taps inside a row
        // do not.
        mDevAdapter.addChildClickViewIds(R.id.ivDel, R.id.ivSwitch)
        mDevAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mDevAdapter.getItem(position)
            when(view.id) {
                R.id.ivDel -> mListener?.onDelDevice(item)
                R.id.ivSwitch -> {
                    mListener?.onSwitchClick(item)
                    // The find animation starts only when the tapped switch view is a LightView.
                    // The listener is told either way.
                    if(view is LightView)
                        view.startFind()
                }
            }
        }
        mIsInit = true
        findViewById<ImageView>(R.id.btnAdd)
            .setOnClickListener {
                mListener?.onAddClick()
            }
        // The add button shows only for the mesh owner. Ownership is read once per onCreate, so a
        // later change of owner is not reflected while the popup stays created.
        findViewById<ImageView>(R.id.btnAdd).visibility = if (BaseApplication.getInstance().mesh.isOwner) View.VISIBLE else View.GONE
    }

    fun setDismissCallback(callback:() -> Unit) {
    }

    fun setGroupName(groupName: String) {
        // Kept so that onCreate can apply a name given before the views exist.
        mTitle = groupName
        if(mIsInit)
            findViewById<I18NTextView>(R.id.tvTitle).text = groupName
    }

    fun setList(list: List<NodeInfo>) {
        mData.clear()
        mData.addAll(list)
        if(mIsInit)
            mDevAdapter.notifyDataSetChanged()
    }

    fun clear() {
        mData.clear()
        mDevAdapter.notifyDataSetChanged()
    }
    
    fun setListener(callback:PopListener) {
        mListener = callback
    }

    override fun dismiss() {
        mData.clear()
        mDevAdapter.notifyDataSetChanged()
        super.dismiss()
    }

    override fun show(): BasePopupView {
        return super.show()
    }

    interface PopListener{

        fun onAddClick()

        fun onDelDevice(delDevice: NodeInfo)

        fun onSwitchClick(dev: NodeInfo)
    }
}
