/*
 * Predicate that matches an address equal to the group's address, used with removeAll.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.GroupInfo

internal class GroupAddressMatcher(private val group: GroupInfo) : (Int) -> Boolean {
    override fun invoke(address: Int) = address == group.address
}
