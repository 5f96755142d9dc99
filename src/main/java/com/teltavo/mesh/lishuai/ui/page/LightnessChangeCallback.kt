/*
 * Records the on/off state and lightness on the captured group, then sends the lightness through
 * the presenter. The groupInfo argument is not used.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.GroupInfo

internal class LightnessChangeCallback(private val group: GroupInfo, private val fragment: DevListFragment)
    : Function3<GroupInfo?, Boolean, Int, Unit> {

    override fun invoke(groupInfo: GroupInfo?, state: Boolean, lightness: Int) {
        group.onOff = (state)
        group.groupLightness = (lightness)
        fragment.mPresenter.sendLightness(group, lightness)
    }
}
