/*
 * Handles the per-device results of deleting a group. Each success bumps the shared counter and
 * removes group.adr from that node's subList. On completion, if any node succeeded, the group
 * leaves the mesh, the mesh is saved, and the group list and count are refreshed. With zero
 * successes the group stays in the mesh.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import kotlin.jvm.internal.Ref

internal class RemoveGroupCallback(private val successCount: Ref.IntRef,
                                   private val group: GroupInfo,
                                   private val fragment: DevListFragment)
    : Function3<NodeInfo?, Boolean, Boolean, Unit> {

    override fun invoke(bean: NodeInfo?, state: Boolean, isComplete: Boolean) {
        // A failed node is not counted and keeps its subList unchanged.
        if (state)
            successCount.element++
        if (state) bean?.subList?.remove(group.adr)
        if (isComplete) {
            fragment.hintProgress()
            // A single success is enough to drop the group, even if other nodes failed.
            if (successCount.element > 0) {
                BaseApplication.getInstance().mesh.groups.remove(group)
                BaseApplication.getInstance().mesh.saveOrUpdate(fragment.mContext())
                fragment.mGroupSceneAdapter.setNewInstance(fragment.groupList)
                fragment.changeCount()
            }
        }
    }
}
