/*
 * Builds one SendGroup per checked node with the group's address and starts the batch through
 * MeshUtil. Each batch gets a fresh counter and success list, which the change callback then fills
 * in as results arrive.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.util.MeshUtil
import kotlin.jvm.internal.Ref

internal class AddGroupDevCheckListCallback(private val group: GroupInfo,
                                            private val fragment: DevListFragment) : (MutableList<NodeInfo>) -> Unit {
    override fun invoke(checkList: MutableList<NodeInfo>) {
        val sendGroups = ArrayList<MeshUtil.SendGroup>()
        checkList.forEach {
            sendGroups.add(MeshUtil.SendGroup(0, it, group.address))
        }
        val count = Ref.IntRef()
        val successList = ArrayList<NodeInfo>()
        MeshUtil.instance.doGroupChange(sendGroups, AddGroupDevChangeCallback(count, fragment, successList, group, checkList))
    }
}
