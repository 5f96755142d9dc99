/*
 * Stores the chosen fan level on the captured device and sends its fan state through the
 * presenter. The node argument is not used.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

internal class FanSetCallback(private val device: NodeInfo, private val fragment: DevListFragment) : (NodeInfo?, Int) -> Unit {
    override fun invoke(node: NodeInfo?, level: Int) {
        device.fan.level = level
        fragment.mPresenter.sendFan(device, device.fan)
    }
}
