/*
 * Runs when a device removal reports back, and the error code is not checked. It hides progress,
 * shows the message, and drops the device from the adapter, the adapter's check list and the mesh,
 * which is then saved. If the mesh has no devices left, its groups and scenes are cleared too, and
 * the page switches to the search list. The count and the presenter's mesh info are refreshed
 * last.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

internal class RemoveDeviceCallback(private val fragment: DevListFragment,
                                    private val deviceBean: NodeInfo)
    : Function2<Int, String, Unit> {
    override fun invoke(errCode: Int, message: String) {
        fragment.hintProgress()
        fragment.showToast(message)
        fragment.mDevAdapter.remove(deviceBean)
        fragment.mDevAdapter.checkList.remove(deviceBean)
        BaseApplication.getInstance().mesh.removeDeviceByMeshAddress(deviceBean.meshAddress)
        BaseApplication.getInstance().mesh.saveOrUpdate(BaseApplication.getInstance().baseContext)
        fragment.mLastRefreshListTime = System.currentTimeMillis()
        fragment.mDevAdapter.notifyDataSetChanged()
        // An empty device list leaves any groups and scenes with no members, so both are cleared
        // and the group list is reloaded.
        if (BaseApplication.getInstance().mesh.devices.isEmpty()) {
            BaseApplication.getInstance().mesh.groups.clear()
            BaseApplication.getInstance().mesh.scenes.clear()
            fragment.mGroupSceneAdapter.setNewInstance(fragment.groupList)
            fragment.changeToSearchList()
        }
        fragment.changeCount()
        fragment.mPresenter.updateMeshInfo(BaseApplication.getInstance().mesh)
    }
}
