/*
 * Handles the per-device results of adding checked devices to an existing group. Each reported
 * node advances a shared counter and the progress text. A successful node is recorded and given
 * the group address, and a failed node raises a toast. When the batch reports completion, a
 * summary toast replaces the progress. If anything succeeded, the mesh is saved and the group's
 * device popup list is reloaded. Every UI change is posted through runOnUiThread.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.blankj.utilcode.util.LogUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import kotlin.jvm.internal.Ref

internal class AddGroupDevChangeCallback(private val count: Ref.IntRef,
                                         private val fragment: DevListFragment,
                                         private val successList: MutableList<NodeInfo>,
                                         private val group: GroupInfo,
                                         private val checkList: List<NodeInfo>)
    : Function3<NodeInfo?, Boolean, Boolean, Unit> {

    override fun invoke(bean: NodeInfo?, state: Boolean, isComplete: Boolean) {
        LogUtils.e("doGroupChange", "${bean?.showName()} ${bean?.macAddress}  state=$state isComplete=$isComplete")
        bean?.let {
            // The counter includes failures, so after three of five checked nodes answer, the
            // progress reads (3/5).
            count.element++
            fragment.activity?.runOnUiThread {
                fragment.showProgress(fragment.getString(R.string.hint_add_device) + "(" + count.element + "/" + checkList.size + ")")
            }
            if (state) {
                successList.add(bean)
                bean.addGroup(group.address)
            } else {
                fragment.activity?.runOnUiThread {
                    fragment.showToast(fragment.mContext().getString(R.string.create_failure) + "：${bean.showName()} ${bean.macAddress}")
                }
            }
        }
        // Completion is checked outside the null check, so a final call with a null node still
        // closes the batch. The summary compares successes to all responses, for example 2/3.
        if (isComplete) {
            fragment.activity?.runOnUiThread {
                fragment.showToast(fragment.mContext().getString(R.string.create_success) + "：${successList.size}/${count.element}")
                fragment.hintProgress()
                // Nothing is saved or refreshed when no node joined.
                if (successList.isNotEmpty()) {
                    BaseApplication.getInstance().mesh.saveOrUpdate(fragment.mContext())
                    fragment.mPopGroupDev.setList(group.getDevices().toMutableList())
                }
            }
        }
    }
}
