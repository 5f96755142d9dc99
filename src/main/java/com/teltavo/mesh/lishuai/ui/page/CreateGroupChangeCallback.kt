/*
 * Handles the per-device results of building a new group. Each reported node advances a shared
 * counter and the progress text, and a failure raises a toast. The group is committed only on
 * completion, and only if at least one node succeeded. In that case the new address is appended to
 * each successful node's subList, the group joins the mesh, and the presenter and storage are
 * updated. The list page is then reset with its selection cleared and both action buttons
 * disabled. If nothing succeeded, the group is never added to the mesh.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import kotlin.jvm.internal.Ref

internal class CreateGroupChangeCallback(private val count: Ref.IntRef,
                                         private val fragment: DevListFragment,
                                         private val successList: MutableList<NodeInfo>,
                                         private val checkList: List<NodeInfo>,
                                         private val newGroup: GroupInfo)
    : Function3<NodeInfo?, Boolean, Boolean, Unit> {

    override fun invoke(bean: NodeInfo?, state: Boolean, isComplete: Boolean) {
        LogUtils.e("doGroupChange", "${bean?.showName()} ${bean?.macAddress}  state=$state isComplete=$isComplete")
        bean?.let {
            count.element++
            fragment.activity?.runOnUiThread {
                fragment.showProgress(fragment.getString(R.string.hint_create_group) + "(" + count.element + "/" + checkList.size + ")")
            }
            if (state) {
                // Unlike adding to an existing group, successes are only collected here, and the
                // address is applied to them at completion.
                successList.add(bean)
            } else {
                fragment.activity?.runOnUiThread {
                    fragment.showToast(fragment.mContext().getString(R.string.create_failure) + "：${bean.showName()} ${bean.macAddress}")
                }
            }
        }
        if (isComplete) {
            fragment.activity?.runOnUiThread {
                fragment.showToast(fragment.mContext().getString(R.string.create_success) + "：${successList.size}/${count.element}")
                fragment.hintProgress()
                if (successList.isNotEmpty()) {
                    successList.forEach {
                        // A node whose subList is null is skipped and does not get the address.
                        it.subList?.let { subList ->
                            subList.add(newGroup.address)
                        }
                    }
                    BaseApplication.getInstance().mesh.groups.add(newGroup)
                    fragment.mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
                    BaseApplication.getInstance().mesh.saveOrUpdate(fragment.mContext())
                    fragment.mGroupSceneAdapter.setNewInstance(fragment.groupList)
                    // Clearing the check list and disabling both buttons resets the selection now
                    // that the chosen devices form a group.
                    fragment.mDevAdapter.checkList.clear()
                    (fragment.view?.findViewById<TextView>(R.id.btnConnect))!!.isEnabled = false
                    (fragment.view?.findViewById<TextView>(R.id.btnCreateScene))!!.isEnabled = false
                    fragment.mDevAdapter.notifyDataSetChanged()

                }
                // This runs even when nothing succeeded, so the count is refreshed either way.
                fragment.changeCount()
            }
        }
    }
}
