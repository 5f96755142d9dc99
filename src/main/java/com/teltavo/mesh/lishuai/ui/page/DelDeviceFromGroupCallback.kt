/*
 * Handles the per-device results of removing devices from a group. Each success bumps the shared
 * counter and strips the group address from that node's subList using GroupAddressMatcher. On
 * completion the progress is hidden. The mesh is saved and the popup list reloaded from the
 * group's devices only if at least one removal succeeded. Nothing here goes through runOnUiThread.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import kotlin.jvm.internal.Ref

internal class DelDeviceFromGroupCallback(private val successCount: Ref.IntRef,
                                          private val fragment: DevListFragment,
                                          private val group: GroupInfo)
    : Function3<NodeInfo?, Boolean, Boolean, Unit> {
    override fun invoke(bean: NodeInfo?, state: Boolean, isComplete: Boolean) {
        // A failed node is neither counted nor changed, so it keeps the group address.
        if (state)
            successCount.element++
        if (state) bean?.subList?.removeAll(GroupAddressMatcher(group))
        if (isComplete) {
            fragment.hintProgress()
            if (successCount.element > 0) {
                BaseApplication.getInstance().mesh.saveOrUpdate(fragment.mContext())
                fragment.mPopGroupDev.setList(group.getDevices().toMutableList())
            }

        }
    }
}
